/*
 * Holds the text and look of a scrolling or blinking text overlay: font size, colour, opacity,
 * repeat count, bold flag, background and timing. Gson maps each field to its snake_case JSON key,
 * and Serializable lets the whole object be passed as one value.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LPHorseLamp implements Serializable{
    @SerializedName("type")
    public int type;
    @SerializedName("value")
    public String value;
    @SerializedName("font_size")
    public int fontSize = 14;
    @SerializedName("color")
    public String color = "#000000";
    @SerializedName("opacity")
    public float opacity = 1;
    @SerializedName("count")
    public int count = 1;
    @SerializedName("font_bold")
    public int fontBold;
    @SerializedName("background_color")
    public String backgroundColor = "#090300";
    @SerializedName("background_opacity")
    public float backgroundOpacity = 0.7f;
    @SerializedName("display_mode")
    public String displayMode = "roll"; //roll滚动 blink闪烁
    @SerializedName("display_roll_duration")
    public int displayRollDuration = 30;
    @SerializedName("display_blink_duration")
    public int displayBlinkDuration = 3;

    /**
     * Only the text is set, so every other field keeps its initializer, for example fontSize 14
     * and color "#000000".
     */
    public LPHorseLamp(String value) {
        this.value = value;
    }

    /**
     * Size and colour are overridden too, while opacity, count, background and display settings
     * keep their defaults.
     */
    public LPHorseLamp(String value, int fontSize, String color) {
        this.value = value;
        this.fontSize = fontSize;
        this.color = color;
    }


}
