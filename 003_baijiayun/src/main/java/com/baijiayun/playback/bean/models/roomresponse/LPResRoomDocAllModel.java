/*
 * Room response carrying a doc_id, a page and the full doc_list, on top of the class, user, type
 * and timestamp header inherited from LPResRoomModel.
 */
package com.baijiayun.playback.bean.models.roomresponse;

import com.baijiayun.playback.bean.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomDocAllModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;

    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;

}
