/*
 * Holds key-frame data read by Gson: a total, a list-wide jump flag and one KeyFrameInfo per
 * point, whose time offset is kept as text.
 */
package com.baijiayun.videoplayer.bean.keyframe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KeyFrameModel implements Serializable {

  @SerializedName("total")
  public int total;
  @SerializedName("enable_jump")
  public boolean enableJump;
  @SerializedName("list")
  public List<KeyFrameInfo> list;

  public static class KeyFrameInfo implements Serializable, KeyFrameBean {

    @SerializedName("time_offset")
    public String timeOffset;
    @SerializedName("description")
    public String description;
    @SerializedName("reference_link")
    public String link;
    @SerializedName("image")
    public String imageUrl;
    @SerializedName("btntxt")
    public String btntxt;

    public boolean enableJump;
  }
}
