// Stand-in for the maker's livebase library: LPMessageDataModel, the "data" part of a chat message
// (type "emoji", "image", "reward-gift" or "reward-cash", with its picture).
package com.baijiayun.livebase.models;

public class LPMessageDataModel extends LPDataModel {
    public String type;
    public String url;
    public String key;
    public int width;
    public int height;
}
