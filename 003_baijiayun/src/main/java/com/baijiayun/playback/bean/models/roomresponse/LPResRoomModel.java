/*
 * Common header of room responses: class id, sender user id and message type, exposed through
 * IResRoomBaseModel, plus a timestamp used to order responses.
 */
package com.baijiayun.playback.bean.models.roomresponse;

import com.baijiayun.livebase.models.LPDataModel;
import com.baijiayun.playback.bean.models.imodels.IResRoomBaseModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomModel extends LPDataModel implements IResRoomBaseModel, Comparable<LPResRoomModel> {
    @SerializedName("class_id")
    public String classId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("message_type")
    public String messageType;

    public long timestamp;

    @Override
    public String getClassId() {
        return classId;
    }

    @Override
    public String getSenderUserId() {
        return userId;
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    /**
     * Orders ascending by timestamp, so 5 sorts before 9; Long.compare avoids the overflow a
     * subtraction narrowed to int could hit.
     */
    @Override
    public int compareTo(LPResRoomModel another) {
        return Long.compare(timestamp, another.timestamp);
    }
}
