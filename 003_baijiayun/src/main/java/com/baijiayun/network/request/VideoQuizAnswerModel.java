/*
 * Gson payload for one quiz answer on a video, filled by the caller and sent under these wire
 * names.
 */
package com.baijiayun.network.request;

import com.google.gson.annotations.SerializedName;

public class VideoQuizAnswerModel extends LPRequestModel {

    @SerializedName("token")
    public String token;
    @SerializedName("video_unique")
    public String videoId;
    @SerializedName("question_id")
    public String questionId;
    /**
     * Sent as an integer flag, not a boolean.
     */
    @SerializedName("is_right")
    public int isRight;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("solution")
    public String solution;
}
