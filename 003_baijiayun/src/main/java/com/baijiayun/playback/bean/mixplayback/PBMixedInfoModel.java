/*
 * Groups a titled mixed-playback entry with the list of sub-entries that make it up.
 */
package com.baijiayun.playback.bean.mixplayback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PBMixedInfoModel {
  @SerializedName("id")
  public String id;
  @SerializedName("title")
  public String title;
  @SerializedName("sub_info")
  public List<PBSubInfoModel> subInfo;
}
