package com.baijiayun.playback.bean.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of user_list: user_in carries the user, user_out only its user_id (in userId),
 * user_count_change the count.
 */
public class LPResRoomUserListModel extends LPResRoomModel {
    public LPResRoomUserModel user;
    @SerializedName("user_count")
    public int userCount;
}
