/*
 * Plain data holder that Gson maps to and from JSON for a sent message, with a nested sender
 * record; snake_case keys map through SerializedName.
 */
package com.baijiayun.playback.bean;

import com.google.gson.annotations.SerializedName;

/**
 * function:message send bean
 */
public class MessageSendBean {

    public String channel;
    public String content;
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("class_id")
    public String classId;
    @SerializedName("offset_timestamp")
    public long offsetTimestamp;
    public long timestamp;

    /**
     * Sender details, carried as a nested JSON object under the key "from".
     */
    public User from;

    public static class User {

        public String id;
        public String avatar;
        public String name;
        public int type;
        public String number;
        public int status;
        @SerializedName("end_type")
        public int endType;
    }
}
