/*
 * Gson model of a login reply carrying server addresses, proxy and up/downlink server lists, CDN
 * domains and WebRTC details. Two nested types describe a CDN entry and a link-type configuration.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPDataModel;
import com.baijiayun.livebase.models.LPIpAddress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LPLoginModel {

    /**
     * A TreeMap keeps the CDN entries sorted by ascending integer key.
     */
    @SerializedName("cdn_domain")
    public TreeMap<Integer, LPNetworkCDN> cdnDomains;
    @SerializedName("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @SerializedName("webrtc_signal_uri")
    public String webRTCSignalUrl;
    @SerializedName("base")
    public int base;

    /**
     * This field and id2 have no annotation, so their JSON keys are the field names themselves.
     */
    public String message_type;

    /**
     * The JSON key "id" fills userId.
     */
    @SerializedName("id")
    public long userId;
    public long id2;

    @SerializedName("user_ip")
    public String userIp;

    @SerializedName("chat_server")
    public LPIpAddress chatServer;

    @SerializedName("proxy_chat_server_list")
    public ArrayList<LPIpAddress> chatServerProxyList;

    @SerializedName("room_server")
    public LPIpAddress roomServer;

    @SerializedName("parent_room_server")
    public LPIpAddress parentRoomServer;

    @SerializedName("proxy_room_server_list")
    public ArrayList<LPIpAddress> roomServerProxyList;

    @SerializedName("uplink_server_list")
    public ArrayList<LPIpAddress> uplinkServerList;

    @SerializedName("downlink_server_list")
    public ArrayList<LPIpAddress> downlinkServerList;

    /**
     * Each field maps to the JSON key of the same name, underscores included.
     */
    public static class LPNetworkCDN {
        public String hls;
        public String hls_suffix;
        public String push;
        public String push_rtmpt;
        public String pull;
        public String speex_to_aac_suffix;
        public String tag;
    }

    /**
     * Pairs an uplink type and a downlink type with a base value.
     */
    public static class LPNetworkConfig extends LPDataModel {
        @SerializedName("uplink_type")
        public LPConstants.LPLinkType uplinkType;
        @SerializedName("downlink_type")
        public LPConstants.LPLinkType downlinkType;
        @SerializedName("base")
        public int base;
    }
}
