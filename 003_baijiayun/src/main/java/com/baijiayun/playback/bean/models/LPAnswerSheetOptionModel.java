/*
 * One option on an answer sheet: its text, whether it is correct, how many chose it, and whether
 * it is currently selected.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPAnswerSheetOptionModel extends LPDataModel {

    /**
     * 是否正确
     */
    @SerializedName("is_right")
    public boolean isRight;

    public String text;

    /**
     * 选择的人数
     */
    @SerializedName("count_selected")
    public int selectedCount;

    /**
     * 当前选择的选项
     */
    public boolean isActive;

    /**
     * Reads the JSON key "isRight", while the field named isRight reads "is_right"; the two keys
     * fill two separate booleans.
     */
    @SerializedName("isRight")
    public boolean isCorrect;
}
