/*
 * Carries a numeric invite value and a target string `to`.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;

public class LPSpeakInviteModel extends LPDataModel {

    public int invite;
    public String to;

}
