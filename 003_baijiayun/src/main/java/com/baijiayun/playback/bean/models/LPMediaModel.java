/*
 * Media state of one user: video and audio flags plus the user. The IMediaModel getters return the
 * fields directly.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.playback.bean.models.imodels.IMediaModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPMediaModel extends LPResRoomModel implements IMediaModel {
    @SerializedName("video_on")
    public boolean videoOn;
    @SerializedName(value = "audio_on")
    public boolean audioOn;
    public LPUserModel user;

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    /**
     * Returns the LPUserModel field through the IUserModel interface type.
     */
    @Override
    public IUserModel getUser() {
        return user;
    }
}
