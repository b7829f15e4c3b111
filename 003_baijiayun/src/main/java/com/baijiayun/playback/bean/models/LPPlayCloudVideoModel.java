/*
 * Holds cloud video playback state from JSON: file id, a map of URLs by format, status, current
 * time and rate, and the sender id. getUrl picks one URL from the map by format priority, and
 * toString uses it too.
 */
package com.baijiayun.playback.bean.models;

import android.text.TextUtils;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class LPPlayCloudVideoModel extends LPDataModel {

    @SerializedName("fid")
    public String fid;

    /**
     * Keyed by format name; getUrl reads only the keys "flv", "mp4" and "m3u8".
     */
    @SerializedName("url_list")
    public HashMap<String, String> urlList;

    public int status;

    @SerializedName("current_time")
    public int currentTime;

    @SerializedName("playback_rate")
    public float playbackRate;

    /**
     * 是否来自广播缓存
     */
    public transient boolean isFromBroadcastCache;

    /**
     * 当前支持url类型有 flv mp4 m3u8（优先flv）
     *
     * @return 视频地址
     */
    public String getUrl() {
        // A missing map returns "" rather than null.
        if (urlList == null) return "";
        // 默认flv，其次mp4，再到m3u8
        String url = urlList.get("flv");
        // Falls through when flv is absent or "", e.g. {"flv":"","mp4":"a.mp4"} gives "a.mp4".
        if (TextUtils.isEmpty(url)) {
            url = urlList.get("mp4");
        }
        if (TextUtils.isEmpty(url)) {
            url = urlList.get("m3u8");
        }
        // If all three are empty, this is the m3u8 lookup itself: null when the key is absent, ""
        // when it maps to an empty string.
        return url;
    }

    @Override
    public String toString() {
        return "LPPlayCloudVideoModel{" +
                "fromId='" + fromId + '\'' +
                ", fid='" + fid + '\'' +
                ", url=" + getUrl() +
                ", status=" + status +
                ", currentTime=" + currentTime +
                ", playbackRate=" + playbackRate +
                ", isFromBroadcastCache=" + isFromBroadcastCache +
                '}';
    }

    /**
     * Declared after toString but mapped like the other fields, from the "from_id" key.
     */
    @SerializedName("from_id")
    public String fromId;
}
