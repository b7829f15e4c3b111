/*
 * One question thread in a pull response, with its id, status, entries and forbid flag.
 */
package com.baijiayun.playback.bean.models;

import androidx.annotation.Nullable;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuestionPullResItem extends LPDataModel{

    public String id;

    public int status;

    @SerializedName("item_list")
    public List<LPQuestionPullListItem> itemList;

    public boolean forbid;

    /**
     * Equality looks only at id; status, itemList and forbid are ignored, so duplicate threads can
     * be found by id.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof LPQuestionPullResItem && ((LPQuestionPullResItem) obj).id.equals(id);
    }
}
