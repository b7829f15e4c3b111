/*
 * Read view of one user's video and audio on or off state.
 */
package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.livebase.models.imodels.IUserModel;

public interface IMediaModel {
    boolean isVideoOn();

    boolean isAudioOn();

    IUserModel getUser();
}
