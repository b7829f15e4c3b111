/*
 * Contract of a playback room. A caller enters the room with a launch listener, binds a player,
 * then reads room data, view models for documents, users, chat, tools and shapes, and Observable
 * streams for video status, presenter, announcements and custom broadcasts, and finally quits.
 * Implementations hold the shared room state that all of these accessors read from.
 */
package com.baijiayun.playback;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.models.LPKeyFrameModel;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.listeners.OnSwitchPlaybackListener;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface PBRoom {

    /**
     * 进入房间，初始化配置
     *
     * @param listener 进入教室回调
     */
    void enterRoom(LPLaunchListener listener);

    /**
     * 绑定视频播放器
     *
     * @param player IBJYVideoPlayer
     */
    void bindPlayer(IBJYVideoPlayer player);

    /**
     * 绑定云点播视频播放器
     *
     * @param player IBJYVideoPlayer
     */
    void bindCloudVideoPlayer(IBJYVideoPlayer player);

    /**
     * 获取视频播放器
     *
     * @return 绑定的播放器
     */
    IBJYVideoPlayer getPlayer();

    /**
     * 获取音频链接
     */
    String getAudioUrl();

    /**
     * 获取打包的信令文件地址
     */
    String getPackageSignalFile();

    /**
     * 获取视频状态Observable
     * @return Observable
     */
    Observable<Boolean> getObservableOfVideoStatus();

    /**
     * 获取主讲人切换Observable
     *
     * @return Observable
     */
    Observable<IUserModel> getObservableOfPresenterChange();

    /**
     * 获取主讲人信息
     * @return IUserModel
     */
    IUserModel getCurrentPresenter();

    //是否只看助教消息
    void setMessageModeTAOnly(boolean isOnlyTa);

    /**
     * 设置消息组
     * @param messageGroup receive chatMessage
     */
    void setMessageGroup(int messageGroup);

    /**
     * 获取当前用户信息
     *
     * @return 当前用户
     */
    IUserModel getCurrentUser();

    /**
     * Returns the teacher's user model, separate from both the current user and the current
     * presenter.
     */
    IUserModel getTeacherUser();

    /**
     * 获取课件viewmodel
     *
     * @return DocListVM
     */
    DocListVM getDocListVM();

    /**
     * 获取在线用户viewmodel
     *
     * @return OnlineUserVM
     */
    OnlineUserVM getOnlineUserVM();

    /**
     * 获取聊天viewmodel
     *
     * @return ChatVM
     */
    ChatVM getChatVM();

    ToolBoxVM getToolBoxVM();

    /**
     * Takes a receiver listener, so the returned ShapeVM is tied to that caller rather than shared
     * like the other view model getters.
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);

    /**
     * 退出教室
     */
    void quitRoom();

    /**
     * Used together with getDefaultPicHost, which gives the primary host, while this list holds
     * the alternatives.
     */
    List<String> getBackupPicHosts();

    String getDefaultPicHost();

    /**
     * 获取公告变化Observable
     * @return IAnnouncementModel Observable
     */
    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    /**
     * 是不是离线回放
     */
    boolean isPlaybackOffline();

    /**
     * Returns String-to-String pairs for local PPT files; the key and value meaning is defined by
     * the implementation.
     */
    HashMap<String,String> tryLocalPPTFile();

    int getRecordType();

    int getSmallCourseRecordType();

    boolean isSmallCourseSignalPlayback();

    int getSmallCourseBlackboardPage();
    String getWhiteboardUrl();

    /**
     * The room id is a long, while PBSDKReportModel carries roomId as a String.
     */
    long getRoomId();
    String getRoomToken();

    OnLiveRoomListener getPBRoomListener();

    /**
     * Per-user video information, keyed by String.
     */
    Map<String,PBRoomData.UserVideo> getUserVideoInfo();

    PartnerConfig getPartnerConfig();

    List<LPKeyFrameModel> getKeyFrameModelList();

    /**
     * Emits raw LPJsonModel payloads, so subscribers must interpret each broadcast themselves.
     */
    Observable<LPJsonModel> getObservableOfCustomBroadcast();

    LPConstants.TemplateType getTemplateType();

    /**
     * Registers the callback that is used when the room switches between playbacks.
     */
    void setOnSwitchPlaybackListener(OnSwitchPlaybackListener listener);

    boolean isVideoMain();
}
