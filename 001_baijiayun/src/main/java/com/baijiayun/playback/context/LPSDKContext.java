/*
 * Declares what a playback SDK context provides: the current and teacher users, the room and chat
 * servers, the event hub, the signal analysis engine, cloud video information, a room listener,
 * the Android Context, and teardown through onDestroy.
 */
package com.baijiayun.playback.context;

import android.content.Context;

import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.videoplayer.PlaybackEventHub;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.VideoItem;

public interface LPSDKContext {

    LPUserModel getCurrentUser();

    LPUserModel getTeacherUser();

    RoomServer getRoomServer();

    ChatServer getChatServer();

    PlaybackEventHub getGlobalVM();

    String getVersion();

    /**
     * Paired with getCloudVideoInfo, which looks up stored video information by a URL string.
     */
    void addCloudVideoInfo(CloudVideoItem item);

    VideoItem getCloudVideoInfo(String url);

    OnLiveRoomListener getRoomListener();

    void setRoomListener(OnLiveRoomListener listener);

    boolean isTeacherOrAssistant();

    SAEngine getSAEngine();

    void onDestroy();

    Context getContext();
}
