/*
 * Response after sending a question. It echoes the question id, time, text and author, together
 * with status, the sender's page count and updated category counts.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPQuestionSendModel extends LPResRoomModel {

    // "id":"xx",//问题id
    // "time":155200004，//时间戳
    // "content":"这是一个问题？"//问题内容
    @SerializedName("id")
    public String id;

    public long time;

    public String content;

    @SerializedName("from")
    public LPUserModel from;

    /**
     * Paging and category totals come with the same response, so counts can be refreshed without
     * another pull.
     */
    @SerializedName("self_page_count")
    public int selfPageCount;

    @SerializedName("category_counts")
    public LPQuestionCategoryModel lpQuestionCategoryModel;

    public int status;
}
