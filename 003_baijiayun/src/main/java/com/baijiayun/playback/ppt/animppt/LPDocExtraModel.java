/*
 * Gson model for the extra block of a document update, holding step, position, scroll, visibility,
 * fit and page values.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPDocExtraModel extends LPDataModel {

    @SerializedName("step")
    public int step;
    @SerializedName("x")
    public float x;
    @SerializedName("y")
    public float y;
    @SerializedName("fullscreen")
    public boolean fullscreen;
    /**
     * Scroll offsets and scale are kept as strings, with defaults, and can be read as numbers
     * through getFloatValue.
     */
    @SerializedName("scroll_left")
    public String scrollLeft = "0";
    @SerializedName("scroll_top")
    public String scrollTop = "0";
    @SerializedName("visible")
    public int visible;
    @SerializedName("fit_way")
    public int fitWay;
    @SerializedName("page") // 当前滑动到的页码
    public int page;

    /**
     * With no annotation, Gson uses the field names docId and scale as the JSON keys.
     */
    public String docId;

    public String scale = "1.0";

    /**
     * Any parse failure, including null input, returns the default: "1.5" gives 1.5, and "abc"
     * gives defaultValue.
     */
    public static float getFloatValue(String toParseFloat, float defaultValue) {
        try {
            return Float.parseFloat(toParseFloat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
