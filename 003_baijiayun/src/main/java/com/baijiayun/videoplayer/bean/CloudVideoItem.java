/*
 * Gson model wrapping a cloud video's info, where urls holds one CDNInfo per playable source.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class CloudVideoItem {
    @SerializedName("video_info")
    public VideoInfo videoInfo;

    public static class VideoInfo {
        @SerializedName("mp3")
        public String mp3;
        @SerializedName("mp3Size")
        public int mp3Size;
        @SerializedName("fid")
        public String fid;
        @SerializedName("cover")
        public String cover;
        /**
         * Stays null when the JSON has no urls key, so check before iterating.
         */
        @SerializedName("urls")
        public CDNInfo[] urls;
    }
}
