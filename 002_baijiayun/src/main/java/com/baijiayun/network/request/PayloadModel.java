/*
 * Describes one player statistics payload, and Gson writes each field under the short lowercase
 * key given in its SerializedName.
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
    /**
     * The playback speed is sent under the key speedup.
     */
    @SerializedName("speedup")
    public float videoRate;
    @SerializedName("clientype")
    public int clientType;
    @SerializedName("partner_id")
    public long partnerId;

    @SerializedName("totaltime")
    public long totalTime;
    /**
     * The video id travels under the key fid.
     */
    @SerializedName("fid")
    public long videoId;

    @SerializedName("guid")
    public String guId;
    @SerializedName("version")
    public String version;

    @SerializedName("user_name")
    public String userName; //用户姓名
    @SerializedName("user_number")
    public String userIdentity; //用户 ID
    @SerializedName("bjydata")
    public String bjydata;
}
