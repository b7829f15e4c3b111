/*
 * Declares what a playback session exposes to its components. That covers the Android context, the
 * RoomServer and ChatServer, the current and teacher users, the RoomSignalDispatcher and SAEngine,
 * and a room listener slot. It also offers a place to register cloud video items and look them up
 * by video id. onDestroy ends the session.
 */
package com.baijiayun.playback.context;

import android.content.Context;

import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.videoplayer.RoomSignalDispatcher;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.VideoItem;

/**
 * Context interface for SDK
 */

public interface LPSDKContext {
    Context getContext();

    RoomServer getRoomServer();

    LPUserModel getCurrentUser();

    LPUserModel getTeacherUser();

    ChatServer getChatServer();

    void onDestroy();

    String getVersion();

    RoomSignalDispatcher getGlobalVM();

    OnLiveRoomListener getRoomListener();

    void setRoomListener(OnLiveRoomListener roomListener);

    SAEngine getSAEngine();


    boolean isTeacherOrAssistant();

    void addCloudVideoInfo(CloudVideoItem cloudVideoItem);

    VideoItem getCloudVideoInfo(String videoId);
}
