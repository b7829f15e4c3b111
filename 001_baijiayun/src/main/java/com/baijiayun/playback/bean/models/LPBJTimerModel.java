/*
 * Carries one timer message: start time, elapsed and total time, the counting mode from
 * "count_way", the action, and an isCache flag, read as a countdown when the mode is "1".
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPBJTimerModel extends LPDataModel {

    @SerializedName("start_timer")
    public long startTimer;
    /**
     * 经过的时间
     */
    public long current;
    /**
     * 总时间
     */
    public long total;
    /**
     * "1" 表示倒计时
     */
    @SerializedName("count_way")
    public String type;

    /**
     * 开始 结束
     */
    public String action;

    public boolean isCache;

    /**
     * Writing "1".equals(type) makes a null type return false instead of throwing.
     */
    public boolean isCountDown() {
        return "1".equals(type);
    }
}
