/*
 * Gson model of one definition's stream: its CDN sources under cdn_list, plus a size.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayItem implements Serializable {
    public String definition;
    @SerializedName("cdn_list")
    public CDNInfo[] cdnList;
    public long size;
}
