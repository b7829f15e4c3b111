package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * presenter_change: the user who presents from now on.
 */
public class LPPresenterChangeModel extends LPResRoomModel {
    @SerializedName("presenter_id")
    public String presenterId;
}
