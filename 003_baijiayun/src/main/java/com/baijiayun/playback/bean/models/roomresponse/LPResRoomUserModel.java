/*
 * Room-response user type that adds nothing to LPUserModel.
 */
package com.baijiayun.playback.bean.models.roomresponse;

import com.baijiayun.livebase.models.LPUserModel;

public class LPResRoomUserModel extends LPUserModel {

}
