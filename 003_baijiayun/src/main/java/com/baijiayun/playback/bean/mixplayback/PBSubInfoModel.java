/*
 * Identifies one sub-playback by room, session, play URL and token, each read as a string.
 */
package com.baijiayun.playback.bean.mixplayback;

import com.google.gson.annotations.SerializedName;

public class PBSubInfoModel {
  @SerializedName("play_url")
  public String playUrl;
  @SerializedName("token")
  public String token;
  @SerializedName("room_id")
  public String roomId;
  @SerializedName("session_id")
  public String sessionId;
  @SerializedName("title")
  public String title;
}
