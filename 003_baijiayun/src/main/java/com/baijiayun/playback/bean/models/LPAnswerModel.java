/*
 * Describes an answer-sheet question with its timing, participation counts and option list. The
 * judgement flag is stored as the int type, and setType and isJudgement convert it both ways. The
 * description is kept raw and cleaned only when read.
 */
package com.baijiayun.playback.bean.models;

import android.text.TextUtils;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPAnswerModel extends LPDataModel {

    public String id;

    @SerializedName("message_type")
    public String messageType;

    /**
     * 作答时长
     */
    public long duration;

    /**
     * 作答开始的时间戳
     */
    @SerializedName("time_start")
    public long timeStart;

    /**
     * 是否是判断题
     * 0：单选题
     * 1：判断题
     */
    public int type;

    /**
     * 当前人数、作答人数
     */
    @SerializedName("user_count_participate")
    public int userParticipateCount;

    /**
     * 提交人数
     */
    @SerializedName("user_count_submit")
    public int userSubmitCount;

    /**
     * 正确人数
     */
    @SerializedName("user_count_correct")
    public int userCorrectCount;

    /**
     * 是否展示正确答案
     */
    @SerializedName("is_show_correct_answer")
    public boolean isShowAnswer;

    /**
     * Private, so callers go through getDescription, which cleans the text; Gson still fills it
     * from the "description" key.
     */
    private String description;

    public List<LPAnswerSheetOptionModel> options;

    /**
     * Only 1 counts as a judgement question; 0 and any other value return false.
     */
    public boolean isJudgement() {
        return type == 1;
    }

    /**
     * Writes 1 or 0, so isJudgement afterwards returns exactly the boolean passed in.
     */
    public void setType(boolean isJudgement) {
        this.type = isJudgement ? 1 : 0;
    }

    /**
     * 清除多余的换行符
     */
    public String getDescription() {
        // Null and "" both give "", so callers never get null.
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        // Trimming first drops leading and trailing newlines instead of turning them into spaces,
        // e.g. "  A\nB\n " becomes "A B".
        return description.trim().replace("\n", " ");
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
