/*
 * Plain Gson payload that describes one playback session, covering times, file, network, speed and
 * user. It has no logic: a caller fills the public fields, and each field is sent under its snake
 * or lowercase wire name.
 */
package com.baijiayun.network.request;

import com.google.gson.annotations.SerializedName;

public class PayloadModel extends LPRequestModel {
    @SerializedName("uuid")
    public String uuId;
    @SerializedName("playbegintime")
    public long playBeginTime;
    @SerializedName("playendtime")
    public long playEndTime;
    /**
     * Time actually spent playing, kept apart from totalTime, which is sent separately.
     */
    @SerializedName("duration")
    public long duration;//播放时长
    @SerializedName("cdn")
    public String cdn;
    @SerializedName("net")
    public int netType;
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("playfiletype")
    public String fileType;
    @SerializedName("filesize")
    public long fileSize;
    @SerializedName("contenttype")
    public int contentType;
    @SerializedName("speedup")
    public float videoRate;//播放倍速
    @SerializedName("clientype")
    public int clientType;//客户端类型
    @SerializedName("partner_id")
    public long partnerId;
    @SerializedName("totaltime")
    public long totalTime;
    /**
     * Sent as a number under "fid", unlike the String video ids in the other request models.
     */
    @SerializedName("fid")
    public long videoId;
    @SerializedName("type")
    public String type;
    @SerializedName("event")
    public String event;
    @SerializedName("guid")
    public String guId;
    /**
     * Sent on the wire as "user_number", despite the Java field name.
     */
    @SerializedName("user_number")
    public String userIdentity;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("version")
    public String version;
}
