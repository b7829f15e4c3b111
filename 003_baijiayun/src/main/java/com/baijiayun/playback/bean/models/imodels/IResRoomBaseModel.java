/*
 * Class id, sender id and message type shared by room responses; LPResRoomModel implements it.
 */
package com.baijiayun.playback.bean.models.imodels;

public interface IResRoomBaseModel {
    String getClassId();
    String getSenderUserId();
    String getMessageType();
}
