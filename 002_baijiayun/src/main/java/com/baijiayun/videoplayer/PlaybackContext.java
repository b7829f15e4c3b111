/*
 * Supplies the session-wide objects that LPSDKContext asks for during playback: the Android
 * context, the signal analysis engine, a RoomSignalDispatcher, a shared WsRoomServer, two built-in
 * user models and a table of cloud videos. Most members are created on first request and kept
 * afterwards. onDestroy disposes of the dispatcher and drops the context; a later getGlobalVM call
 * creates a new dispatcher.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.SectionItem;
import com.baijiayun.videoplayer.bean.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaybackContext implements LPSDKContext {
    public Context context;
    public RoomSignalDispatcher globalVm;
    public WsRoomServer roomServer;
    public SAEngine saEngine;
    public LPUserModel currentUserModel;
    public LPUserModel teacherUser;
    public Map<String, CloudVideoItem> cloudVideos;
    public OnLiveRoomListener roomListener;

    public PlaybackContext(Context context, SAEngine saEngine) {
        this.context = context;
        this.saEngine = saEngine;
        // The dispatcher is created eagerly and gets this context.
        globalVm = new RoomSignalDispatcher(this);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public RoomServer getRoomServer() {
        // One WsRoomServer serves both getRoomServer and getChatServer; whichever is called first
        // creates it.
        if (null == roomServer) roomServer = new WsRoomServer(saEngine);
        return roomServer;
    }

    @Override
    public LPUserModel getCurrentUser() {
        if (null == currentUserModel) {
            currentUserModel = new LPUserModel();
            currentUserModel.endType = LPConstants.LPEndType.Android;
            currentUserModel.type = LPConstants.LPUserType.Assistant;
            // The current user is an invisible Android assistant whose id is the text of
            // Integer.MIN_VALUE.
            currentUserModel.userId = String.valueOf(Integer.MIN_VALUE);
            currentUserModel.status = LPConstants.LPUserState.Invisible;
        }
        return currentUserModel;
    }

    @Override
    public LPUserModel getTeacherUser() {
        if (null == teacherUser) {
            teacherUser = new LPUserModel();
            teacherUser.endType = LPConstants.LPEndType.Android;
            teacherUser.type = LPConstants.LPUserType.Teacher;
            teacherUser.name = "老师";
            // This id is one above the current user's, so the two never match.
            teacherUser.userId = String.valueOf(-1 * Integer.MAX_VALUE);
            teacherUser.status = LPConstants.LPUserState.Online;
        }
        return teacherUser;
    }

    @Override
    public ChatServer getChatServer() {
        if (null == roomServer) roomServer = new WsRoomServer(saEngine);
        return roomServer;
    }

    @Override
    public void onDestroy() {
        if (globalVm != null) {
            globalVm.dispose();
            globalVm = null;
        }
        // getContext returns null after this.
        context = null;
    }

    @Override
    public String getVersion() {
        return "4.8.0-codec";
    }

    @Override
    public RoomSignalDispatcher getGlobalVM() {
        if (globalVm == null) globalVm = new RoomSignalDispatcher(this);
        return globalVm;
    }

    @Override
    public OnLiveRoomListener getRoomListener() {
        return roomListener;
    }

    @Override
    public void setRoomListener(OnLiveRoomListener roomListener) {
        this.roomListener = roomListener;
    }

    @Override
    public SAEngine getSAEngine() {
        return saEngine;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        // Reports false for every caller.
        return false;
    }

    @Override
    public void addCloudVideoInfo(CloudVideoItem cloudVideoItem) {
        // The table is created on the first add; a later item with the same fid replaces the
        // earlier one.
        if (cloudVideos == null) {
            cloudVideos = new HashMap<>();
        }
        cloudVideos.put(cloudVideoItem.videoInfo.fid, cloudVideoItem);
    }

    @Override
    public VideoItem getCloudVideoInfo(String fid) {
        // Returns null when nothing has been added or the fid is unknown.
        if (cloudVideos == null) {
            return null;
        }
        CloudVideoItem cloudVideoItem = cloudVideos.get(fid);
        if (cloudVideoItem == null) {
            return null;
        }
        return toVideoItem(cloudVideoItem);
    }

    /**
     * Builds a VideoItem with a single "low" definition. Its playInfo.low carries the cloud item's
     * URLs, and its cover and audio fields come from the item's videoInfo.
     */
    public final VideoItem toVideoItem(CloudVideoItem videoItem) {
        if (videoItem == null) return null;
        VideoItem item = new VideoItem();
        item.initPicture = videoItem.videoInfo.cover;
        item.audioUrl = videoItem.videoInfo.mp3;
        item.audioSize = videoItem.videoInfo.mp3Size;
        item.definition = new ArrayList<>();
        item.videoInfo = new SectionItem();
        item.vodDefaultDefinition = "low";
        VideoItem.DefinitionItem definitionItem = new VideoItem.DefinitionItem();
        definitionItem.type = "low";
        definitionItem.name = "标清";
        item.definition.add(definitionItem);
        PlayItem playItem = new PlayItem();
        playItem.cdnList = videoItem.videoInfo.urls;
        playItem.definition = "标清";
        VideoItem.PlayInfo playInfo = new VideoItem.PlayInfo();
        playInfo.low = playItem;
        item.playInfo = playInfo;
        return item;
    }
}
