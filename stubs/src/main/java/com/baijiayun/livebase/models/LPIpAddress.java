// Stand-in for the maker's livebase library: LPIpAddress, a server address in the room's login data.
package com.baijiayun.livebase.models;

import com.google.gson.annotations.SerializedName;

public class LPIpAddress extends LPDataModel {
    @SerializedName("ip_addr")
    public String ipAddr;
    public int port;
    public String url;
}
