/*
 * Signal message that also carries a numeric user id, which UserEventFilter fills in from user_in
 * and user_out payloads.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

public class UserSignalItem extends SignalMessage {
    public UserSignalItem(JsonObject jsonObject, int offsetTimestamp, String messageType) {
        super(jsonObject, offsetTimestamp, messageType);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long userId;
}
