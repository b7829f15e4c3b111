/*
 * A replay signal message that carries a presenter id. The id is set after construction and stays
 * null unless setPresenterId is called.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

/**
 * 回放 -- 主讲切换信令
 */

public class PresenterChangeSignal extends SignalMessage {

    public String presenterId;

    public PresenterChangeSignal(JsonObject rawMessage, int timeInSecond, String type) {
        super(rawMessage, timeInSecond, type);
    }

    public void setPresenterId(String presenterId) {
        this.presenterId = presenterId;
    }

}
