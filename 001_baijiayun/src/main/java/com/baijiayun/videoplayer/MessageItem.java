/*
 * Holds one timed signal: its raw JSON, its message type and two offsets, offset_timestamp and an
 * optional offset_timestamp_ms. getEffectiveTimestamp picks which offset counts for the item.
 * clone gives a shallow copy that shares the same JsonObject.
 */
package com.baijiayun.videoplayer;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 消息基类
 */
public class MessageItem implements Cloneable {

    public JsonObject json;
    @SerializedName("offset_timestamp")
    public int offsetTimestamp;
    @SerializedName("offset_timestamp_ms")
    public int offsetTimestampMs = -1001;
    @SerializedName("message_type")
    public String messageType;

    public MessageItem(JsonObject jsonObject, int offsetTimestamp, String messageType) {
        this.json = jsonObject;
        this.offsetTimestamp = offsetTimestamp;
        this.messageType = messageType;
    }

    public MessageItem(JsonObject jsonObject, int offsetTime, String messageType, int offsetTimeMs) {
        this.json = jsonObject;
        this.offsetTimestamp = offsetTime;
        this.messageType = messageType;
        this.offsetTimestampMs = offsetTimeMs;
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }

    /**
     * shape 与 page_change 消息在毫秒偏移有效时返回毫秒偏移，否则返回 offset_timestamp
     */
    public int getEffectiveTimestamp() {
        // For example, a shape_add item with offsetTimestampMs 2500 returns 2500, while the same
        // item left at -1001 returns offsetTimestamp. contains matches any type with shape inside
        // it, while page_change needs an exact match.
        if (messageType.contains("shape") && offsetTimestampMs >= -1000) {
            return offsetTimestampMs;
        }
        if ("page_change".equals(messageType) && offsetTimestampMs >= -1000) {
            return offsetTimestampMs;
        }
        return offsetTimestamp;
    }

    public void setOffsetTimestampMs(int offsetTimestampMs) {
        this.offsetTimestampMs = offsetTimestampMs;
    }

    public String getMessageType() {
        return messageType;
    }

    @NonNull
    @Override
    public MessageItem clone() {
        MessageItem messageItem = null;
        try {
            // super.clone already copies every field, and the assignments repeat that, so json
            // stays shared between the original and the copy.
            messageItem = (MessageItem) super.clone();
            messageItem.json = this.json;
            messageItem.offsetTimestamp = this.offsetTimestamp;
            messageItem.messageType = this.messageType;
            messageItem.offsetTimestampMs = this.offsetTimestampMs;
        } catch (CloneNotSupportedException e) {
            // 本类实现了 Cloneable，不会发生
        }
        return messageItem;
    }
}
