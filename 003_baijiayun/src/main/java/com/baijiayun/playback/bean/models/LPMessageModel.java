/*
 * Represents a chat message read from JSON. The parse method turns content into a message type,
 * key and URL, and then lets the attached data object override them. The getters expose those
 * derived fields next to the raw ones. Two date fields come from different JSON keys, "time" and
 * "timestamp", and getTime and getTimestamp return them respectively.
 */
package com.baijiayun.playback.bean.models;

import android.text.TextUtils;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPDataModel;
import com.baijiayun.livebase.models.LPMessageDataModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.LPChatMessageParser;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LPMessageModel extends LPDataModel implements IMessageModel {
    @SerializedName(value = "id")
    public String id;
    public String fromUserId;
    public String to;
    public String channel;
    @SerializedName(value = "content")
    public String content;
    /**
     * Filled from "time" and returned by getTime; the four-argument constructor also writes here.
     */
    @SerializedName(value = "time")
    @Deprecated
    public Date timestamp;
    /**
     * Millisecond offset from "offset_timestamp_ms", returned by getOffSetMs.
     */
    @SerializedName(value = "offset_timestamp_ms")
    public int offsetTimestamp_ms;
    /**
     * Filled from "timestamp"; getTimestamp returns it and setTimestamp writes it, so setTimestamp
     * does not touch the deprecated timestamp field.
     */
    @SerializedName(value = "timestamp")
    public Date newTime;
    @SerializedName(value = "from")
    public LPMessageUserModel from;
    @SerializedName(value = "to_user")
    public LPMessageUserModel toUser;

    public LPMessageModel() {

    }

    public LPMessageModel(String id) {
        this.id = id;
    }

    /**
     * The Date argument goes into the deprecated timestamp field, so getTimestamp still returns
     * null until setTimestamp is called.
     */
    public LPMessageModel(String id, String content, String fromUserId, Date timestamp) {
        this.id = id;
        this.content = content;
        this.fromUserId = fromUserId;
        this.timestamp = timestamp;
    }


    /**
     * parseMessage must run before getType, getKey and getUrl, because those read what parsing
     * content left in the shared parser. The parser must be non-null.
     */
    public void parse(LPChatMessageParser parser) {
        parser.parseMessage(content);
        // 0: 文本, 1: 表情, 2: 带名称的表情, 3: 图片
        switch (parser.getType()) {
            // Text and any unknown code only set type, leaving any earlier key and url unchanged;
            // for example a parser type of 7 gives Text.
            case 0:
                type = LPConstants.MessageType.Text;
                break;
            case 1:
                type = LPConstants.MessageType.Emoji;
                key = parser.getKey();
                url = parser.getUrl();
                break;
            case 2:
                type = LPConstants.MessageType.EmojiWithName;
                key = parser.getKey();
                url = parser.getUrl();
                break;
            // Image sets only url, so key keeps whatever value it already had.
            case 3:
                type = LPConstants.MessageType.Image;
                url = parser.getUrl();
                break;
            default:
                type = LPConstants.MessageType.Text;
                break;
        }
        // Data of type emoji, image or a reward overrides the type. url is kept from the parser
        // unless empty, and then data.url is used; key is always replaced by data.key, even with
        // null. For example, content parsed as an image with url "u1" plus data of type
        // "reward-gift" with url "u2" gives Reward with url "u1".
        if (data != null) {
            if ("emoji".equals(data.type)) {
                type = LPConstants.MessageType.Emoji;
            } else if ("image".equals(data.type)) {
                type = LPConstants.MessageType.Image;
            } else if ("reward-gift".equals(data.type) || "reward-cash".equals(data.type)) {
                type = LPConstants.MessageType.Reward;
            } else {
                // Any other data type returns here, so the parser's type, key and url stand
                // unchanged.
                return;
            }
            url = TextUtils.isEmpty(url) ? data.url : url;
            key = data.key;
        }
    }

    /**
     * 该消息是否为私聊消息
     */
    @Override
    public boolean isPrivateChat() {
        // A null or "-1" recipient means the message is not private; any other value, including
        // "", counts as private.
        return to != null && !"-1".equals(to);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Set by Gson or callers; parse, getImageWidth and getImageHeight all check it for null before
     * use.
     */
    public LPMessageDataModel data;

    @Override
    public LPMessageDataModel getData() {
        return data;
    }

    @Override
    public LPMessageUserModel getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public IUserModel getToUser() {
        return toUser;
    }

    public void setFrom(LPMessageUserModel from) {
        this.from = from;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName(value = "message_type")
    public String messageType;

    /**
     * Stays null until parse runs, so getMessageType returns null on an unparsed message.
     */
    public LPConstants.MessageType type;

    @Override
    public LPConstants.MessageType getMessageType() {
        return type;
    }

    public String key;

    @Override
    public String getKey() {
        return key;
    }

    public String url;

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Width and height come from data only, and are 0 when there is no data.
     */
    @Override
    public int getImageWidth() {
        return data != null ? data.width : 0;
    }

    @Override
    public int getImageHeight() {
        return data != null ? data.height : 0;
    }

    /**
     * Defaults to fully opaque, 1; nothing in this class changes it.
     */
    public double alpha = 1f;

    /**
     * Sets the raw message_type string only; getMessageType returns the enum type set by parse,
     * not this value.
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public Date getTimestamp() {
        return newTime;
    }

    @Override
    public Date getTime() {
        return timestamp;
    }

    @Override
    public int getOffSetMs() {
        return offsetTimestamp_ms;
    }

    public void setTimestamp(Date timestamp) {
        this.newTime = timestamp;
    }
}
