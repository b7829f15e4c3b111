/*
 * Serializable Gson model of one album video entry, with each field filled from the JSON key named
 * in its annotation. playerToken and videoId also accept an alternate key, so either spelling from
 * the server fills the same field.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlbumInfoModel implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName(value = "player_token", alternate = {"play_token"})
    public String playerToken;
    @SerializedName("name")
    public String name;
    @SerializedName("session_id")
    public long sessionId;
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("preface_url")
    public String prefaceUrl;
    /**
     * Kept as the raw string the server sends; nothing here parses it into a number.
     */
    @SerializedName("length")
    public String length;
    @SerializedName("status")
    public int status;
    @SerializedName("publish_status")
    public int publishStatus;
    @SerializedName("is_effective_expired")
    public int isExpired;
    @SerializedName(value = "video_id", alternate = {"vid"})
    public long videoId;
    @SerializedName("video_unique")
    public long videoUnique;

    @SerializedName("publish_time")
    public String publishTime;

    /**
     * Has no SerializedName, so Gson fills it from a JSON key spelled exactly version.
     */
    public int version;

    @SerializedName("play_times")
    public int playTimes;


}
