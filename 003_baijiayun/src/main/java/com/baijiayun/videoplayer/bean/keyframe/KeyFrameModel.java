/*
 * Holds key-frame data that Gson fills from JSON: a total count, a flag for whether jumping is
 * enabled, and a list of entries, each carrying an offset, a description, a link, an image and
 * button text.
 */
package com.baijiayun.videoplayer.bean.keyframe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KeyFrameModel implements Serializable {
    @SerializedName("total")
    public int total;
    @SerializedName("enable_jump")
    public boolean enableJump;
    @SerializedName("list")
    public List<KeyFrameInfo> list;

    public static class KeyFrameInfo implements Serializable, KeyFrameBean {
        /**
         * The offset stays as the raw JSON string, and nothing here parses it.
         */
        @SerializedName("time_offset")
        public String timeOffset;
        @SerializedName("description")
        public String description;
        @SerializedName("reference_link")
        public String link;
        // 配图
        @SerializedName("image")
        public String imageUrl;
        @SerializedName("btntxt")
        public String btntxt;
    }
}
