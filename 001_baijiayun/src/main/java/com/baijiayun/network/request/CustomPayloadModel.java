/*
 * Gson-serialized report payload that extends LPRequestModel, where each @SerializedName fixes the
 * wire key. Fields can be renamed freely but keys cannot: videoRate, for example, is written as
 * speedup.
 */
package com.baijiayun.network.request;

import com.google.gson.annotations.SerializedName;

public class CustomPayloadModel extends LPRequestModel {

    @SerializedName("custom_playback_report_interval")
    public int customPlaybackReportInterval;
    @SerializedName("speedup")
    public float videoRate;
    @SerializedName("fid")
    public long videoId;
    @SerializedName("user_number")
    public String userIdentity;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("clientype")
    public int clientType;

    @SerializedName("ext_data")
    public String extData;

    @SerializedName("duration")
    public long duration;
    @SerializedName("currentTime")
    public long currentTime;
    @SerializedName("browser")
    public int browser;
    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("partner_id")
    public long partnerId;

    @SerializedName("event")
    public String event;
    @SerializedName("customstr")
    public String customStr;
    public boolean paused;
    public long ts;

}
