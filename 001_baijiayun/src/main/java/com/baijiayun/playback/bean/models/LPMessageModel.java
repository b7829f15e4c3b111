/*
 * Models one chat message, filled by Gson from the SerializedName keys and read through
 * IMessageModel. After deserialisation, parse runs content through an LPChatMessageParser to set
 * type, key and url, then lets data override them. Two time fields coexist: newTime from
 * "timestamp" is read by getTimestamp and written by setTimestamp, while the deprecated timestamp
 * from "time" is read by getTime and set by the four-argument constructor. isPrivateChat is
 * derived from the to field.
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

    public String url;
    public String key;
    public LPConstants.MessageType type;
    public LPMessageDataModel data;
    @SerializedName("id")
    public String id;
    // 聊天内容
    @SerializedName("content")
    public String content;
    // 发送时间
    @SerializedName("timestamp")
    public Date newTime;
    // 发送时间
    @Deprecated
    @SerializedName("time")
    public Date timestamp;
    @SerializedName("offset_timestamp_ms")
    public int offsetTimestamp_ms;
    // 发送人信息
    @SerializedName("from")
    public LPMessageUserModel from;
    public String fromUserId;
    // 接收人, "-1" 表示非私聊
    public String to;

    public String channel;

    @SerializedName("to_user")
    public LPMessageUserModel toUser;

    /**
     * Starts at 1 for every instance, whichever constructor runs.
     */
    public double alpha = 1;

    @SerializedName("is_virtual")
    public boolean isVirtual;

    public LPMessageModel() {
    }

    public LPMessageModel(String id) {
        this.id = id;
    }

    /**
     * Stores the date in the deprecated timestamp field, so getTime returns it while getTimestamp
     * stays null until setTimestamp is called.
     */
    public LPMessageModel(String id, String content, String fromUserId, Date timestamp) {
        this.id = id;
        this.content = content;
        this.fromUserId = fromUserId;
        this.timestamp = timestamp;
    }

    /**
     * Sets type, key and url in two steps: first from the parser's numeric type (0 Text, 1 Emoji,
     * 2 EmojiWithName, 3 Image, anything else Text), then from data. Example: parser type 3 sets
     * Image and url; if data.type is "reward-gift", type becomes Reward, the existing url is kept
     * and key is replaced by data.key.
     */
    public void parse(LPChatMessageParser parser) {
        parser.parseMessage(content);
        switch (parser.getType()) {
            case 0:
                type = LPConstants.MessageType.Text;
                break;
            case 1:
                type = LPConstants.MessageType.Emoji;
                this.key = parser.getKey();
                this.url = parser.getUrl();
                break;
            case 2:
                type = LPConstants.MessageType.EmojiWithName;
                this.key = parser.getKey();
                this.url = parser.getUrl();
                break;
            case 3:
                type = LPConstants.MessageType.Image;
                this.url = parser.getUrl();
                break;
            default:
                type = LPConstants.MessageType.Text;
                break;
        }
        // Only the types "emoji", "image", "reward-gift" and "reward-cash" go past this branch;
        // any other data.type returns and keeps the parser's values.
        if (data != null) {
            if ("emoji".equals(data.type)) {
                type = LPConstants.MessageType.Emoji;
            } else if ("image".equals(data.type)) {
                type = LPConstants.MessageType.Image;
            } else if ("reward-gift".equals(data.type) || "reward-cash".equals(data.type)) {
                type = LPConstants.MessageType.Reward;
            } else {
                return;
            }
            // data.url is used only when the parser gave no url, but key is always replaced by
            // data.key, even when that is null.
            url = TextUtils.isEmpty(url) ? data.url : url;
            key = data.key;
        }
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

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

    @Override
    public LPConstants.MessageType getMessageType() {
        return type;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getImageWidth() {
        // Returns 0 when there is no data; the same holds for the height.
        return data != null ? data.width : 0;
    }

    @Override
    public int getImageHeight() {
        return data != null ? data.height : 0;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @SerializedName("message_type")
    public String messageType;

    @Override
    public Date getTimestamp() {
        return newTime;
    }

    public void setTimestamp(Date newTime) {
        this.newTime = newTime;
    }

    @Override
    public Date getTime() {
        return timestamp;
    }

    @Override
    public int getOffSetMs() {
        return offsetTimestamp_ms;
    }

    @Override
    public boolean isPrivateChat() {
        // Private only when to is set and is not "-1"; a null to counts as public.
        return to != null && !"-1".equals(to);
    }
}
