/*
 * Supplies the playback SDK with an LPSDKContext backed by local placeholder objects instead of a
 * live room. It holds the Android context, the signal engine and a GlobalVM made in the
 * constructor. The room/chat server and two placeholder users are created lazily on first request.
 * Cloud video records stored by file id are turned into single-definition VideoItems when read,
 * and onDestroy releases the GlobalVM and the context.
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
    public GlobalVM globalVM;
    public LPUserModel currentUser;
    /**
     * One object serves as both room server and chat server; whichever getter runs first creates
     * it from saEngine.
     */
    public MockRoomChatServer roomServer;

    public SAEngine saEngine;
    public OnLiveRoomListener  roomListener;

    public Map<String,CloudVideoItem> cloudVideoInfos;

    public LPUserModel teacherUser;

    public PlayerContext(Context context, SAEngine saEngine) {
        this.context = context;
        this.saEngine = saEngine;
        globalVM = new GlobalVM(this);

    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public RoomServer getRoomServer() {
        if(roomServer==null){
            roomServer = new MockRoomChatServer(saEngine);
        }
        return roomServer;
    }

    @Override
    public LPUserModel getCurrentUser() {
        if (currentUser == null) {
            currentUser = new LPUserModel();
            currentUser.endType = LPConstants.LPEndType.Android;
            currentUser.type = LPConstants.LPUserType.Assistant;
            // The current user is an invisible assistant with id "-2147483648", distinct from the
            // teacher's "-2147483647" below.
            currentUser.userId = String.valueOf(Integer.MIN_VALUE);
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
            teacherUser.userId = String.valueOf(-Integer.MAX_VALUE);
            teacherUser.status = LPConstants.LPUserState.Online;
        }
        return teacherUser;
    }

    @Override
    public ChatServer getChatServer() {
        if(roomServer==null){
            roomServer = new MockRoomChatServer(saEngine);
        }
        return roomServer;
    }

    @Override
    public void onDestroy() {
        // After this, getGlobalVM builds a new GlobalVM on demand, but getContext returns null.
        if(globalVM!=null)
        {
            globalVM.destroy();
            globalVM = null ;
        }

        context = null;
    }

    @Override
    public String getVersion() {
        return "4.6.0-notbs";
    }

    @Override
    public GlobalVM getGlobalVM() {
        if (globalVM == null) {
            globalVM = new GlobalVM(this);
        }
        return globalVM;
    }

    @Override
    public OnLiveRoomListener getRoomListener() {
        return roomListener;
    }

    @Override
    public void setRoomListener(OnLiveRoomListener listener) {
        roomListener = listener;
    }

    @Override
    public SAEngine getSAEngine() {
        return saEngine;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        // Returns false even though the placeholder current user has the Assistant type.
        return false;
    }

    @Override
    public void addCloudVideoInfo(CloudVideoItem video) {
        if(cloudVideoInfos==null){
            cloudVideoInfos=new HashMap<>();

        }
        // Keyed by the video's fid, so a second item with the same fid replaces the first.
        cloudVideoInfos.put(video.videoInfo.fid,video);

    }

    @Override
    public VideoItem getCloudVideoInfo(String fileId) {
        if(cloudVideoInfos==null){
            return null;
        }
        CloudVideoItem videoItem = cloudVideoInfos.get(fileId);
        if(videoItem==null){
            return null;
        }
        // Each call builds a fresh VideoItem from the stored record.
        return convertToVideoItem(videoItem);
    }
    /**
     * Maps a cloud record onto a VideoItem with one standard-definition entry, type "low" named
     * 标清. The cover, mp3 url and mp3 size are copied, and the record's urls become the CDN list of
     * playInfo.low, the only quality set here. For such an item, VideoDefinitionUtils finds SD
     * available and returns the first of these urls.
     */
    public final VideoItem convertToVideoItem(CloudVideoItem item){
        if(item==null)
            return null;

        VideoItem video = new VideoItem();
        video.initPicture = item.videoInfo.cover;
        video.audioUrl = item.videoInfo.mp3;
        video.audioSize = item.videoInfo.mp3Size;
        video.definition= new ArrayList<>();
        video.videoInfo = new SectionItem();
        video.vodDefaultDefinition = "low";
        VideoItem.DefinitionItem definition = new VideoItem.DefinitionItem();
        definition.type = "low";
        definition.name = "标清";
        video.definition.add(definition);

        PlayItem playItem = new PlayItem();
        playItem.cdnList = item.videoInfo.urls;
        playItem.definition = "标清";
        VideoItem.PlayInfo playInfo = new VideoItem.PlayInfo();
        playInfo.low = playItem;
        video.playInfo = playInfo;
        return video;

    }


}
