/*
 * Implements LPSDKContext for playback: it holds the Android context and the signal engine, and
 * lazily builds what the playback room asks for. One PlaybackRoomServer, created on first use by
 * getRoomServer or getChatServer, serves as both room and chat server. The current and teacher
 * users are fixed local models built on first request. Cloud video entries are stored by file id
 * and converted into VideoItems on each lookup. onDestroy disposes the dispatcher and drops the
 * context, and getGlobalVM builds a new dispatcher if it is called afterwards.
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

public class PlayerContext implements LPSDKContext {
    public Context context;
    public RoomSignalDispatcher globalVM;
    public LPUserModel currentUser;
    public LPUserModel teacherUser;
    public PlaybackRoomServer roomServer;
    public OnLiveRoomListener roomListener;
    /**
     * Null until the first addCloudVideoInfo; getCloudVideoInfo treats null as having no entries.
     */
    public Map<String, CloudVideoItem> cloudVideos;

    public SAEngine engine;

    public PlayerContext(Context context, SAEngine engine) {
        this.context = context;
        this.engine = engine;
        globalVM = new RoomSignalDispatcher(this);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Shares the roomServer field with getChatServer, so both return the same instance.
     */
    @Override
    public RoomServer getRoomServer() {
        if (roomServer == null) {
            roomServer = new PlaybackRoomServer(engine);
        }
        return roomServer;
    }

    @Override
    public LPUserModel getCurrentUser() {
        if (currentUser == null) {
            currentUser = new LPUserModel();
            currentUser.endType = LPConstants.LPEndType.Android;
            currentUser.type = LPConstants.LPUserType.Assistant;
            // Invisible assistant with user id Integer.MIN_VALUE, the string -2147483648.
            currentUser.userId = Integer.MIN_VALUE + "";
            currentUser.status = LPConstants.LPUserState.Invisible;
        }
        return currentUser;
    }

    @Override
    public LPUserModel getTeacherUser() {
        if (teacherUser == null) {
            teacherUser = new LPUserModel();
            teacherUser.endType = LPConstants.LPEndType.Android;
            teacherUser.type = LPConstants.LPUserType.Teacher;
            teacherUser.name = "老师";
            // -Integer.MAX_VALUE is -2147483647, one above the current user's id, so the two ids
            // differ.
            teacherUser.userId = -Integer.MAX_VALUE + "";
            teacherUser.status = LPConstants.LPUserState.Online;
        }
        return teacherUser;
    }

    @Override
    public ChatServer getChatServer() {
        if (roomServer == null) {
            roomServer = new PlaybackRoomServer(engine);
        }
        return roomServer;
    }

    @Override
    public void onDestroy() {
        if (globalVM != null) {
            globalVM.dispose();
            globalVM = null;
        }
        context = null;
    }

    @Override
    public String getVersion() {
        return "4.32.1";
    }

    @Override
    public RoomSignalDispatcher getGlobalVM() {
        if (globalVM == null) {
            globalVM = new RoomSignalDispatcher(this);
        }
        return globalVM;
    }

    @Override
    public OnLiveRoomListener getRoomListener() {
        return roomListener;
    }

    @Override
    public void setRoomListener(OnLiveRoomListener liveRoomListener) {
        this.roomListener = liveRoomListener;
    }

    @Override
    public SAEngine getSAEngine() {
        return engine;
    }

    /**
     * Always reports false, whatever type currentUser has.
     */
    @Override
    public boolean isTeacherOrAssistant() {
        return false;
    }

    @Override
    public void addCloudVideoInfo(CloudVideoItem cloudVideoItem) {
        if (cloudVideos == null) {
            cloudVideos = new HashMap<>();
        }
        // Keyed by videoInfo.fid; a later item with the same fid replaces the earlier one.
        cloudVideos.put(cloudVideoItem.videoInfo.fid, cloudVideoItem);
    }

    @Override
    public VideoItem getCloudVideoInfo(String fid) {
        if (this.cloudVideos == null) {
            return null;
        }
        CloudVideoItem cloudVideoItem = this.cloudVideos.get(fid);
        if (cloudVideoItem == null) {
            return null;
        }
        return convertCloudVideo(cloudVideoItem);
    }

    /**
     * Copies the cover, mp3 url and mp3 size, and gives the single low PlayItem the CDN list from
     * videoInfo.urls; videoInfo is left as an empty SectionItem.
     */
    public final VideoItem convertCloudVideo(CloudVideoItem item) {
        if (item == null) {
            return null;
        }
        VideoItem videoItem = new VideoItem();
        videoItem.initPicture = item.videoInfo.cover;
        videoItem.audioUrl = item.videoInfo.mp3;
        videoItem.audioSize = item.videoInfo.mp3Size;


        videoItem.definition = new ArrayList<>();
        // 不同清晰度的视频资源 目前就拿到低清的视频
        videoItem.videoInfo = new SectionItem();
        videoItem.vodDefaultDefinition = "low";
        VideoItem.DefinitionItem definitionItem = new VideoItem.DefinitionItem();
        definitionItem.type = "low";
        definitionItem.name = "标清";
        videoItem.definition.add(definitionItem);

        PlayItem playItem = new PlayItem();
        playItem.cdnList = item.videoInfo.urls;
        playItem.definition = "标清";

        VideoItem.PlayInfo playInfo = new VideoItem.PlayInfo();
        playInfo.low = playItem;
        videoItem.playInfo = playInfo;
        return videoItem;
    }
}
