/*
 * Describes one subtitle track read by Gson from JSON, with its file URLs and a default flag;
 * toString returns only the track name, so wherever the item is turned into text the name is what
 * appears.
 */
package com.baijiayun.videoplayer.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubtitleItem implements Serializable {
    public int id;

    @SerializedName(value = "video_id")
    public long videoId;
    @SerializedName(value = "partner_id")
    public String partnerId;

    public String name;
    public String url;
    @SerializedName(value = "is_default")
    public boolean isDefault = false;

    @SerializedName(value = "zh_url")
    public String zhUrl;

    @SerializedName(value = "en_url")
    public String enUrl;

    @SerializedName(value = "create_time")
    public String createTime;

    @SerializedName(value = "update_time")
    public String updateTime;

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
