/*
 * A published question: its id, owner, status, category counts and the list of content entries.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuestionPubModel extends LPResRoomModel {
    public String id;
    @SerializedName("category_counts")
    public LPQuestionCategoryModel categoryModel;
    /**
     * Each entry carries its own time, text and author.
     */
    public List<LPQuestionPullListItem> content;
    public String owner;
    public int status;
}
