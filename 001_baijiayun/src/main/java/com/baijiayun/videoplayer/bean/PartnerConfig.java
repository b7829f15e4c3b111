/*
 * Holds partner-level playback and live-room settings filled by Gson, plus helpers that turn raw
 * values into usable ones. mergeConfig copies the Android map over the shared mobile map. The
 * string, bool and int lookups read only the mobile map, so Android overrides are seen only after
 * mergeConfig has run. The two webpage parsers turn a comma-separated pair of numbers into a
 * two-float array, with a fixed default when no pair is found.
 */
package com.baijiayun.videoplayer.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartnerConfig implements Serializable {
    @SerializedName(value="enable_playback_question_answer")
    public int enablePlaybackQuestionAnswer;
    @SerializedName("playback_feature_tabs")
    public String playbackFeatureTabs;
    @SerializedName("enable_playback_quiz_and_answer")
    public int enablePlaybackQuizAndAnswer;
    /**
     * 自适应的cdn host默认地址
     */
    @SerializedName("cdn_host_default")
    public String cdnHostDefault;
    @SerializedName("cdn_host_fallbacks")
    public List<String> cdnHostFallbacks;
    /**
     * Values are typed as Object, so Gson stores JSON numbers as Double, booleans as Boolean and
     * strings as String; the typed getters below depend on this.
     */
    @SerializedName("mobile_config")
    public HashMap<String, Object> mobileConfig;
    @SerializedName("android_config")
    public HashMap<String, Object> androidConfig;
    @SerializedName("sdk_log_url")
    public String reportSDKUrl;//sdk log url
    @SerializedName("room_type")
    public int roomType; // 2 一对一，其他：大中小班
    @SerializedName("live_hourse_lamp")
    public LPHorseLamp horseLamp;//跑马灯配置
    //禁止录屏
    @SerializedName("enable_prevent_screen_capture")
    public boolean enablePreventScreenCapture;
    //隐藏手机号中间四位
    @SerializedName("enable_hide_student_phone_number")
    public boolean enableHideStudentPhoneNumber;
    //老师标签
    @SerializedName("live_teacher_label")
    public String teacherLabel;
    //助教标签
    @SerializedName("live_admin_label")
    public String assistantLabel;
    //环节评价
    @SerializedName("enable_video_comment")
    public boolean enableVideoComment;
    // 视频回放字幕默认是否开启
    @SerializedName("subtitle_default_state")
    public boolean subtitleDefaultEnable;
    @SerializedName("order_dot_mark_style")
    public boolean isMarkStyleLandscape;
    @SerializedName("liveapp_custom_webpage_size")
    public String liveCustomWebpageSize;
    @SerializedName("liveapp_custom_webpage_position")
    public String liveCustomWebpagePosition;
    @SerializedName("liveapp_custom_webpage_size_portrait")
    public String liveCustomWebpageSizePortrait;
    @SerializedName("liveapp_custom_webpage_position_portrait")
    public String liveCustomWebpagePositionPortrait;
    @SerializedName("custom_playback_report_url")
    public String customPlaybackReportUrl;
    @SerializedName("custom_playback_report_interval")
    public int customPlaybackReportInterval;

    /**
     * Returns two factors; empty text gives {1,1}. Text is split on the ASCII comma, then on the
     * full-width comma if that gave fewer than two parts: "0.5，0.8" yields {0.5,0.8}, "1,2,3"
     * yields {1,2} and "0.5" yields {1,1}. A part that is not a number makes Float.parseFloat
     * throw NumberFormatException.
     */
    public float[] getLiveCustomWebpageSize(String value) {
        float[] rate = new float[2];
        if (TextUtils.isEmpty(value)) {
            rate[0] = 1;
            rate[1] = 1;
        } else {
            String[] split = value.split(",");
            if (split.length < 2) {
                split = value.split("，");
            }
            if (split.length < 2) {
                rate[0] = 1;
                rate[1] = 1;
            } else {
                rate[0] = Float.parseFloat(split[0]);
                rate[1] = Float.parseFloat(split[1]);
            }
        }
        return rate;
    }

    /**
     * Same parsing as getLiveCustomWebpageSize, but every fallback is {0,0} instead of {1,1}.
     */
    public float[] getLiveCustomWebpagePosition(String value) {
        float[] rate = new float[2];
        if (TextUtils.isEmpty(value)) {
            rate[0] = 0;
            rate[1] = 0;
        } else {
            String[] split = value.split(",");
            if (split.length < 2) {
                split = value.split("，");
            }
            if (split.length < 2) {
                rate[0] = 0;
                rate[1] = 0;
            } else {
                rate[0] = Float.parseFloat(split[0]);
                rate[1] = Float.parseFloat(split[1]);
            }
        }
        return rate;
    }

    public boolean isEnablePlaybackQuizAndAnswer() {
        // Only the exact value 1 counts as enabled; 0, 2 or -1 all give false.
        return enablePlaybackQuizAndAnswer == 1;
    }

    public void mergeConfig() {
        if (androidConfig != null && mobileConfig != null) {
            Set<Map.Entry<String, Object>> set = androidConfig.entrySet();
            for (Map.Entry<String, Object> entry: set) {
                // Keys present in both maps take the Android value, and mobileConfig is changed in
                // place; if either map is null nothing is merged.
                mobileConfig.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getStringConfig(String key) {
        if (mobileConfig != null && mobileConfig.get(key) != null) {
            // Uses the value's toString, so a JSON number 3 comes back as "3.0" because Gson read
            // it as a Double; a missing key or null value gives "".
            return mobileConfig.get(key).toString();
        } else {
            return "";
        }
    }

    /**
     * 根据key 获取后台bool配置
     * @param key key
     * @return boolean
     */
    public boolean getBoolConfig(String key) {
        boolean value = false;
        if (mobileConfig != null && mobileConfig.get(key) != null) {
            // Only a real Boolean counts; a string "true" or a number 1 gives false.
            if (mobileConfig.get(key) instanceof Boolean) {
                value = (boolean) mobileConfig.get(key);
            }
        }
        return value;
    }

    /**
     * 根据key 获取后台Int配置
     * @param key key
     * @return int
     */
    public int getIntConfig(String key) {
        int value = 0;
        if (mobileConfig != null && mobileConfig.get(key) != null) {
            if (mobileConfig.get(key) instanceof Integer) {
                value = (int) mobileConfig.get(key);
            } else if (mobileConfig.get(key) instanceof Double) {
                value = ((Double) mobileConfig.get(key)).intValue();
            }
        }
        return value;
    }
}
