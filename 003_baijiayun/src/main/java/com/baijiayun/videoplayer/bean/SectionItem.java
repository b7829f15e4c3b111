/*
 * Gson model of one section entry, linking a title and serial number to a partner and video id.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class SectionItem {
    @SerializedName("partner_id")
    public long partnerId;
    @SerializedName("video_id")
    public long videoId;
    public String title;
    @SerializedName("serial_number")
    public long serialNumber;
}
