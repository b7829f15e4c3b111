/*
 * Read view of a chat message: sender, recipient as a string and as a user, type, image url and
 * size, timing, private flag and data. setContent is the only method that changes a message.
 */
package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPMessageDataModel;
import com.baijiayun.livebase.models.imodels.IUserModel;

import java.util.Date;

public interface IMessageModel {
    
    String getContent();
    IUserModel getFrom();

    String getTo();
    IUserModel getToUser();
    
    String getId();
    String getChannel();
    LPConstants.MessageType getMessageType();
    String getKey();
    String getUrl();
    int getImageWidth();
    int getImageHeight();
    Date getTimestamp();
    Date getTime();

    int getOffSetMs();

    boolean isPrivateChat();

    void setContent(String content);

    LPMessageDataModel getData();


}
