/*
 * A signal message that also carries the id of the user who entered or left, set after
 * construction.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

public class UserEvent extends SignalMessage {
    public long userId;

    public UserEvent(JsonObject object, int offsetTimestamp, String name) {
        super(object, offsetTimestamp, name);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
