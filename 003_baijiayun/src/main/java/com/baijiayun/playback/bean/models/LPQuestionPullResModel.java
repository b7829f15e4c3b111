/*
 * Response to pulling questions. It has a page of question threads, category counts, the caller's
 * own page count, and the forbid flag.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuestionPullResModel extends LPResRoomModel {

    /**
     * Separate from list, which holds only the threads returned in this response.
     */
    @SerializedName("self_page_count")
    public int selfPageCount;

    @SerializedName("category_counts")
    public LPQuestionCategoryModel lpQuestionCategoryModel;

    @SerializedName("list")
    public List<LPQuestionPullResItem> list;

    /**
     * 禁言状态
     * false：允许提问;
     * true：禁止提问;
     */
    @SerializedName("forbid_status")
    public boolean forbidStatus;
}
