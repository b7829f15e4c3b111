/*
 * Carries a document view update: an action, a next action, the target doc id and the full element
 * list.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPDocViewUpdateModel extends LPDataModel {
    @SerializedName("next_action")
    public String nextAction;

    /**
     * userId and isFromCache have no annotation, so Gson matches them by their Java names.
     */
    public String userId;

    @SerializedName("action")
    public String action;

    @SerializedName("id")
    public String docId;

    @SerializedName("all")
    public List<LPDocViewElementModel> all;

    public boolean isFromCache;
}
