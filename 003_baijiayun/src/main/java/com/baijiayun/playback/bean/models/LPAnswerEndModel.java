/*
 * Marks the end of an answering round. It records the message type and end time, and whether the
 * question that just ended was withdrawn.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * 答题结束
 */
public class LPAnswerEndModel extends LPDataModel {

    @SerializedName("message_type")
    public String messageType;

    /**
     * 是否撤回了刚结束的问题
     */
    @SerializedName("is_revoke")
    public boolean isRevoke;

    @SerializedName("time_end")
    public long timeEnd;
}
