/*
 * Base record for a playback signal: its raw JSON, message type and two time offsets. Gson can
 * fill it through the annotated field names using the no-argument constructor. getTimestamp
 * decides which of the two offsets a message is ordered by.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SignalMessage {
    public JsonObject json;
    @SerializedName("offset_timestamp")
    public int offsetTimestamp;
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("offset_timestamp_ms")
    public int offsetTimestampMs = -1001;

    /**
     * For signals that Gson fills from their JSON (MediaPublishSignal).
     */
    public SignalMessage() {
    }

    /**
     * Leaves offsetTimestampMs at -1001, so getTimestamp returns offsetTimestamp.
     */
    public SignalMessage(JsonObject mJson, int mOffset, String messageType) {
        this.json = mJson;
        this.offsetTimestamp = mOffset;
        this.messageType = messageType;
    }

    public SignalMessage(JsonObject json, int offsetTimestamp, String messageType, int offsetTimestampMs) {
        this.json = json;
        this.offsetTimestamp = offsetTimestamp;
        this.messageType = messageType;
        this.offsetTimestampMs = offsetTimestampMs;
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }

    /**
     * The millisecond offset is used only for types containing "shape" or equal to "page_change",
     * and only when it is -1000 or more. Example: a shape_add with offsets 12 and 12345 returns
     * 12345, and with -1001 it returns 12.
     */
    public int getTimestamp() {
        int timestamp = offsetTimestamp;
        if (messageType.contains("shape") && offsetTimestampMs >= -1000) {
            timestamp = offsetTimestampMs;
        } else if ("page_change".equals(messageType)
                && offsetTimestampMs >= -1000) {
            timestamp = offsetTimestampMs;
        }
        return timestamp;
    }

    public void setOffsetTimestampMs(int offsetTimestampMs) {
        this.offsetTimestampMs = offsetTimestampMs;
    }

    public String getMessageType() {
        return messageType;
    }
}
