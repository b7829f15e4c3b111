/*
 * Serializable Gson model of partner-level playback settings. Platform settings arrive as two
 * maps, mobileConfig and androidConfig. mergeConfig copies the Android entries over the shared
 * map, and the typed getters read only mobileConfig. Call mergeConfig first, or Android overrides
 * are never seen. Two helpers turn comma-separated strings from the custom-webpage fields into
 * float pairs, with fixed fallbacks when the text is missing or too short.
 */
package com.baijiayun.videoplayer.bean;

import android.text.TextUtils;

import com.baijiayun.livebase.models.LPHorseLamp;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartnerConfig implements Serializable {
    @SerializedName("sdk_log_url")
    public String reportSDKUrl;
    @SerializedName("cdn_host_default")
    public String cdnHostDefault;
    @SerializedName("cdn_host_fallbacks")
    public List<String> cdnHostFallbacks;
    @SerializedName("mobile_config")
    public HashMap<String, Object> mobileConfig;
    @SerializedName("android_config")
    public HashMap<String, Object> androidConfig;
    @SerializedName("playback_feature_tabs")
    public String playbackFeatureTabs;
    @SerializedName("enable_playback_question_answer")
    public int enablePlaybackQuestionAnswer;
    //    0-关闭，1-启用
    @SerializedName("enable_playback_quiz_and_answer")
    public int enablePlaybackQuizAndAnswer;
    @SerializedName("room_type")
    public int roomType;
    @SerializedName("live_hourse_lamp")
    public LPHorseLamp horseLamp;
    //    截屏
    @SerializedName("enable_prevent_screen_capture")
    public boolean enablePreventScreenCapture;
    //    隐藏手机号
    @SerializedName("enable_hide_student_phone_number")
    public boolean enableHideStudentPhoneNumber;
    //  教师标签
    @SerializedName("live_teacher_label")
    public String teacherLabel;
    //    助教标签
    @SerializedName("live_admin_label")
    public String assistantLabel;
    //    是否开启视频评论
    @SerializedName("enable_video_comment")
    public boolean enableVideoComment;

    @SerializedName("liveapp_custom_webpage_size")
    public String liveCustomWebpageSize;
    @SerializedName("liveapp_custom_webpage_position")
    public String liveCustomWebpagePosition;
    @SerializedName("liveapp_custom_webpage_size_portrait")
    public String liveCustomWebpageSizePortrait;
    @SerializedName("liveapp_custom_webpage_position_portrait")
    public String liveCustomWebpagePositionPortrait;

    /**
     * Splits on an ASCII comma, and if that gives fewer than two parts, splits on a full-width
     * comma instead. For example, 0.5，0.8 gives {0.5, 0.8}. Null, empty or single-part input gives
     * {1, 1}. Parts after the second are ignored, and a non-numeric part throws
     * NumberFormatException.
     */
    public float[] getLiveCustomWebpageSize(String key) {
        float[] ret = new float[2];
        if(TextUtils.isEmpty(key)) {
            ret[0] = 1.0f;
            ret[1] = 1.0f;
        } else {
            String[] list = key.split(",");
            if(list.length < 2) {
                list = key.split("，");
            }
            if(list.length < 2) {
                ret[0] = 1.0f;
                ret[1] = 1.0f;
            } else {
                ret[0] = Float.parseFloat(list[0]);
                ret[1] = Float.parseFloat(list[1]);
            }
        }
        return ret;
    }

    /**
     * Same parsing as getLiveCustomWebpageSize, but the fallback for missing or single-part input
     * is {0, 0} instead of {1, 1}.
     */
    public float[] getLiveCustomWebpagePosition(String key) {
        float[] ret = new float[2];
        if(TextUtils.isEmpty(key)) {
            ret[0] = 0;
            ret[1] = 0;
        } else {
            String[] list = key.split(",");
            if(list.length < 2) {
                list = key.split("，");
            }
            if(list.length < 2) {
                ret[0] = 0;
                ret[1] = 0;
            } else {
                ret[0] = Float.parseFloat(list[0]);
                ret[1] = Float.parseFloat(list[1]);
            }
        }
        return ret;
    }

    /**
     * Only the value 1 enables the feature; 0, an absent key (which leaves 0) and any other number
     * all read as off.
     */
    public boolean isEnablePlaybackQuizAndAnswer() {
        return enablePlaybackQuizAndAnswer == 1;
    }

    /**
     * Android entries overwrite same-named keys in mobileConfig in place. If either map is null
     * nothing is merged, and with a null mobileConfig every getter returns its default.
     */
    public void mergeConfig() {
        if (androidConfig != null && mobileConfig != null) {
            for (Map.Entry<String, Object> entry : androidConfig.entrySet()) {
                mobileConfig.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Returns toString of whatever Gson stored. Gson's default Object handling stores JSON numbers
     * as Double, so a number 5 comes back as 5.0. A missing key gives an empty string.
     */
    public String getStringConfig(String key) {
        if (mobileConfig != null && mobileConfig.get(key) != null) {
            return mobileConfig.get(key).toString();
        } else {
            return "";
        }
    }

    /**
     * Only a real Boolean counts; a string true or a number 1 gives false, as does a missing key.
     */
    public boolean getBoolConfig(String key) {
        if (mobileConfig != null && mobileConfig.get(key) != null && mobileConfig.get(key) instanceof Boolean) {
            return (boolean) mobileConfig.get(key);
        } else {
            return false;
        }
    }

    /**
     * Checks Double as well as Integer because numbers inside an Object map arrive from Gson as
     * Double. A value of 3.7 truncates to 3. Strings, booleans and missing keys give 0.
     */
    public int getIntConfig(String key) {
        if (mobileConfig != null && mobileConfig.get(key) != null && mobileConfig.get(key) instanceof Integer) {
            return (int) mobileConfig.get(key);
        } else if (mobileConfig != null && mobileConfig.get(key) != null && mobileConfig.get(key) instanceof Double) {
            return ((Double) mobileConfig.get(key)).intValue();
        } else {
            return 0;
        }
    }

}
