/*
 * Gson models for quizzes and questions shown while a video plays: a wrapper holding a count and a
 * list, each item with its own option list. Every field carries SerializedName, so Java names can
 * differ from JSON keys; for example, answer fills correctAnalysis and wrong_time fills
 * backoffTimeIfWrong. Ids stay strings, while timing values and ordering are ints.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 视频学习中，弹题或提问数据模型
 */
public class VideoQuizListModel {
    // 弹题或提问列表数量
    @SerializedName("total")
    public int total;
    // 弹题或提问列表
    @SerializedName("question_list")
    public List<VideoQuizModel> list;

    /**
     * videoId is filled from video_unique, not video_id. showTime and backoffTimeIfWrong are plain
     * ints with no unit conversion here, and optionList is null when the JSON omits it.
     */
    public static class VideoQuizModel {
        // 提问或题目ID
        @SerializedName("id")
        public String id;
        //视频id
        @SerializedName("video_unique")
        public String videoId;
        //试题标题
        @SerializedName("title")
        public String title;
        //配图
        @SerializedName("illustration")
        public String illustrationUrl;
        //配图标题
        @SerializedName("illustration_title")
        public String illustrationTitle;
        //是否显示解析
        @SerializedName("show_analysis")
        public boolean isShowAnalysis;
        //正确答案解析
        @SerializedName("answer")
        public String correctAnalysis;
        //错误答案解析
        @SerializedName("wrong_answer")
        public String wrongAnalysis;
        //答错后回退时间
        @SerializedName("wrong_time")
        public int backoffTimeIfWrong;
        //是否可以跳过
        @SerializedName("skip")
        public boolean hasSkip;
        //出现时间
        @SerializedName("show_time")
        public int showTime;
        //选项类型
        @SerializedName("option_type")
        public int optionType;
        // 选项列表
        @SerializedName("option_list")
        public List<VideoQuizOptionModel> optionList;
        //        是否是弹题
        @SerializedName("is_popup")
        public boolean isPopup;

    }

    /**
     * isRight is an int, not a boolean, so a correct option is one where it equals 1. displayOrder
     * is only stored here; nothing in this model sorts optionList by it.
     */
    public static class VideoQuizOptionModel {
        // 选项ID
        @SerializedName("id")
        public String id;
        // 问题Id
        @SerializedName("question_id")
        public String questionId;
        // 选项内容
        @SerializedName("value")
        public String value;
        // 是否正确答案1-正确，0-错误
        @SerializedName("is_right")
        public int isRight;
        // 显示顺序
        @SerializedName("display_order")
        public int displayOrder;
    }

}
