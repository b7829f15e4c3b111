/*
 * Marks a point in playback by a string time offset and a description, with an isSelected flag for
 * UI state.
 */
package com.baijiayun.playback.bean.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so instances can be passed through Java serialization as well as Gson.
 */
public class LPKeyFrameModel implements Serializable {
    @SerializedName("time_offset")
    public String timeOffset;
    public String desc;
    public boolean isSelected;
}
