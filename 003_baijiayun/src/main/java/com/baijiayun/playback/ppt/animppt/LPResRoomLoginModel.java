/*
 * Gson model of a room login reply. It adds speaking state, start flag, switch settings, user
 * counts, link type, agent fields and a code to the shared room response model.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomLoginModel extends LPResRoomModel {

    @SerializedName("speak_state")
    public LPConstants.LPSpeakState speakState;
    @SerializedName("started")
    public boolean started;
    @SerializedName("teacher_switchable")
    public int teacherSwitchable;
    /**
     * The JSON key class_switch fills switchClass, and agent_send_to fills sendTo, so the field
     * names differ from the keys.
     */
    @SerializedName("class_switch")
    public int switchClass;
    @SerializedName("accumulative_user_count")
    public int accuUserCount;
    @SerializedName("user_count")
    public int userCount;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("agent_id")
    public String agentId;
    @SerializedName("agent_policy")
    public int agentPolicy;
    @SerializedName("agent_send_to")
    public String sendTo;

    /**
     * With no annotation, the JSON key is "code".
     */
    public int code;
}
