/*
 * Gson-serialized playback statistics payload that extends LPRequestModel, with wire keys fixed by
 * @SerializedName rather than field names: uuId is sent as uuid and netType as net. It shares keys
 * such as speedup, fid and partner_id with CustomPayloadModel, but it sends extData under extdata
 * where that model uses ext_data.
 */
package com.baijiayun.network.request;

import com.google.gson.annotations.SerializedName;

public class PayloadModel extends LPRequestModel {

    @SerializedName("uuid")
    public String uuId;
    @SerializedName("type")
    public String type;
    @SerializedName("event")
    public String event;
    @SerializedName("playbegintime")
    public long playBeginTime;
    @SerializedName("playendtime")
    public long playEndTime;
    @SerializedName("duration")
    public long duration;
    @SerializedName("cdn")
    public String cdn;
    /**
     * netType is an int, so the network kind is sent as a number, not as text.
     */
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
    public float videoRate;
    @SerializedName("clientype")
    public int clientType;
    @SerializedName("partner_id")
    public long partnerId;

    @SerializedName("totaltime")
    public long totalTime;
    @SerializedName("fid")
    public long videoId;
    @SerializedName("guid")
    public String guId;
    @SerializedName("version")
    public String version;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_number")
    public String userIdentity;
    @SerializedName("bjydata")
    public String bjydata;

    @SerializedName("customstr")
    public String customStr;

    @SerializedName("extdata")
    public String extData;
}
