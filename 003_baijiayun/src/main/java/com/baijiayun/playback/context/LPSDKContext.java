/*
 * Gives playback components one shared access point to the room and chat servers, the teacher and
 * current users, the signal engine, the Android context and GlobalVM, the room listener and
 * lifecycle teardown. It also keeps cloud video information that can be looked up later by video
 * id.
 */
package com.baijiayun.playback.context;

import android.content.Context;

import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.videoplayer.GlobalVM;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.VideoItem;

public interface LPSDKContext {
  RoomServer getRoomServer();

  ChatServer getChatServer();

  LPUserModel getTeacherUser();

  LPUserModel getCurrentUser();

  SAEngine getSAEngine();

  Context getContext();

  GlobalVM getGlobalVM();

  OnLiveRoomListener getRoomListener();

  void setRoomListener(OnLiveRoomListener roomListener);

  void onDestroy();

  String getVersion();

  boolean isTeacherOrAssistant();

  void addCloudVideoInfo(CloudVideoItem videoInfo);

  /**
   * Returns a VideoItem for the id, while addCloudVideoInfo takes a CloudVideoItem.
   */
  VideoItem getCloudVideoInfo(String videoId);
}
