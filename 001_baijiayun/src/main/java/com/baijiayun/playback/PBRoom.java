/*
 * Contract for a playback room. enterRoom starts loading with a launch listener, and a video
 * player is bound to the room. The room then exposes users, chat, documents, tools, shapes and
 * announcements through view models and RxJava Observables that push changes during playback. It
 * also returns room identifiers and settings such as the partner config, key frames, template type
 * and record types. Red-packet config and claim requests are offered as Observables.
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
import com.baijiayun.videoplayer.bean.RedPacketBean;
import com.baijiayun.videoplayer.bean.RedPacketConfigBean;
import com.baijiayun.videoplayer.listeners.OnSwitchPlaybackListener;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface PBRoom {

    void enterRoom(LPLaunchListener handler);

    void bindPlayer(IBJYVideoPlayer player);

    void bindCloudVideoPlayer(IBJYVideoPlayer player);

    IBJYVideoPlayer getPlayer();

    String getAudioUrl();

    String getPackageSignalFile();

    Observable<Boolean> getObservableOfVideoStatus();

    Observable<IUserModel> getObservableOfPresenterChange();

    IUserModel getCurrentPresenter();

    void setMessageModeTAOnly(boolean isTAOnly);

    void setMessageGroup(int roomRole);

    IUserModel getCurrentUser();

    IUserModel getTeacherUser();

    ChatVM getChatVM();

    DocListVM getDocListVM();

    OnlineUserVM getOnlineUserVM();

    ToolBoxVM getToolBoxVM();

    /**
     * Unlike the other view model getters, this one takes a receiver listener, which the returned
     * ShapeVM reports shape data to.
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);

    void quitRoom();

    List<String> getBackupPicHosts();

    String getDefaultPicHost();

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    boolean isPlaybackOffline();

    HashMap<String, String> tryLocalPPTFile();

    int getRecordType();

    int getSmallCourseRecordType();

    boolean isSmallCourseSignalPlayback();

    int getSmallCourseBlackboardPage();

    String getWhiteboardUrl();

    long getRoomId();

    String getRoomToken();

    long getPlaybackId();

    OnLiveRoomListener getPBRoomListener();

    Map<String, PBRoomData.UserVideo> getUserVideoInfo();

    PartnerConfig getPartnerConfig();

    List<LPKeyFrameModel> getKeyFrameModelList();

    boolean subtitleDefaultEnabled();

    Observable<LPJsonModel> getObservableOfCustomBroadcast();

    LPConstants.TemplateType getTemplateType();

    void setOnSwitchPlaybackListener(OnSwitchPlaybackListener onSwitchPlaybackListener);

    boolean isVideoMain();

    Observable<Integer> getObservableOfPPTVideoSwitch();

    /**
     * room and roomRole are longs, and getRoomId also returns a long, so the room id can be passed
     * straight through.
     */
    Observable<RedPacketConfigBean> getObservableOfRedPackageConfig(long room, long roomRole, String number);

    /**
     * The claim takes the room, user number, name, avatar, amount and lesson code, and it delivers
     * its result as an Observable of RedPacketBean.
     */
    Observable<RedPacketBean> receiveRedPackage(long roomId, String number, String userName, String avatar, long amount, String stuLessonCode);

}
