package com.baijiayun.playback.bean.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of user_list: user_in and user_out carry the user, user_count_change the count.
 */
public class LPResRoomUserListModel extends LPResRoomModel {
    public LPResRoomUserModel user;
    @SerializedName("user_count")
    public int userCount;
}
