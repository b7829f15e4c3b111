/*
 * One entry of a question thread: a long timestamp, the text, and the LPUserModel author read from
 * "from".
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.baijiayun.livebase.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

public class LPQuestionPullListItem extends LPDataModel{
    public long time;
    public String content;
    @SerializedName("from")
    public LPUserModel from;

}
