/*
 * Serializable Gson model of one subtitle track for a video, with its file url and display name.
 */
package com.baijiayun.videoplayer.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubtitleItem implements Serializable {
    public int id;
    @SerializedName("video_id")
    public long videoId;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("update_time")
    public String updateTime;
    public String url;
    public String name;
    /**
     * Filled from is_default; if the key is absent it stays false.
     */
    @SerializedName("is_default")
    public boolean isDefault;

    /**
     * Returns only the name, so list widgets that display toString show the track name.
     */
    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
