/*
 * Describes one document view element by id, name, max and full flags, with position and size kept
 * as strings rather than numbers.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPDocViewElementModel extends LPDataModel{
    @SerializedName("id")
    public String docId;

    @SerializedName("max")
    public int max;

    @SerializedName("full")
    public int full;

    public String name;

    /**
     * Coordinates and size are strings, so callers must parse them before doing arithmetic.
     */
    @SerializedName("x")
    public String x;

    @SerializedName("y")
    public String y;

    @SerializedName("width")
    public String width;

    @SerializedName("height")
    public String height;
}
