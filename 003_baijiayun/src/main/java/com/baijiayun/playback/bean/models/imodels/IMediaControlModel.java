/*
 * Read view of a user's video and audio state, whether an apply was agreed, and the sender's id.
 */
package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.livebase.models.imodels.IUserModel;

public interface IMediaControlModel {
    boolean isVideoOn();

    boolean isAudioOn();

    IUserModel getUser();

    boolean isApplyAgreed();

    String getSenderUserId();
}
