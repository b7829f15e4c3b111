/*
 * Public player contract. A caller binds an optional BJYPlayerView, supplies a source through a
 * download model, a video id with a token, or a VideoItem, and then drives play, pause, seek, stop
 * and release. State comes back through add/remove listener pairs and RxJava Observables.
 * Extending LifecycleObserver lets an implementation be registered with an Android lifecycle. In
 * BJYVideoPlayerMixedImpl, positions and durations are whole seconds shifted by the item's mixed
 * start time.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.bean.LPHorseLamp;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.listeners.OnBufferedUpdateListener;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
import com.baijiayun.videoplayer.listeners.OnFirstFrameListener;
import com.baijiayun.videoplayer.listeners.OnPlayerErrorListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekCompleteListener;
import com.baijiayun.videoplayer.listeners.OnSeekSwitchVideoListener;
import com.baijiayun.videoplayer.listeners.OnTokenInvalidListener;
import com.baijiayun.videoplayer.listeners.OnVideoQuizListUpdateListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import io.reactivex.Observable;

/**
 * A source must be set up before play; BJYVideoPlayerMixedImpl's play(int) only logs and returns
 * while no VideoItem is loaded.
 */
public interface IBJYVideoPlayer extends LifecycleObserver {
    /**
     * 如需使用提供的播放控制view，需要将playerView绑定到播放器后才生效
     */
    void bindPlayerView(BJYPlayerView playerView);

    /**
     * 设置用户信息来进行播放记忆
     *
     * @param userId   使用方用户id, 不要传入 username 或可变的值
     */
    void setUserInfo(String userId, String sign);

    /**
     * 设置用户组
     */
    void setUserGroup(int userGroup);

    /**
     * 使用下载模型，进行播放本地视频
     */
    void setupLocalVideoWithDownloadModel(DownloadModel playDownloadModel);

    /**
     * 在线播放，播放指定id的视频
     *
     * @param videoId 视频id
     * @param token   视频token
     */
    void setupOnlineVideoWithId(long videoId, String token);

    /**
     * 在线播放，播放指定id的视频
     *
     * @param videoId      视频id
     * @param token        视频token
     * @param otherParam 额外参数
     */
    void setupOnlineVideoWithId(long videoId, String token, String otherParam);

    /**
     * When the data source's VideoItem has a non-zero mixedEndTime, BJYVideoPlayerMixedImpl maps
     * every position, duration, buffer and progress-save call onto that item's mixed window and
     * mixedId.
     */
    void setupOnlineVideoWithVideoItem(VideoItem item);

    /**
     * 开启播放，播放器准备完毕，会立即开始播放
     */
    void play();

    /**
     * 开启播放，从指定进度开始
     *
     * @param startPos 播放进度
     */
    void play(int startPos);

    /**
     * 处于播放状态时生效，会暂停播放
     */
    void pause();

    /**
     * 返回播放状态是否正在播放
     */
    boolean isPlaying();

    /**
     * 设置播放器状态为停止，重置播放状态
     */
    void stop();

    /**
     * 释放播放器
     */
    void release();

    /**
     * 跳转到指定位置
     */
    void seek(int position);

    /**
     * 设置播放倍速
     */
    void setPlayRate(float rate);

    /**
     * 修改视频清晰度
     */
    boolean changeDefinition(VideoDefinition definition);

    /**
     * 设置偏好的视频清晰度
     */
    void setPreferredDefinitions(Iterable<VideoDefinition> definitions);

    /**
     * 设置是否支持后台播放音频
     */
    void supportBackgroundAudio(boolean support);

    /**
     * 返回是否支持后台播放音频
     */
    boolean getSupportBackgroundAudio();

    /**
     * 设置是否支持视频循环播放
     */
    void supportLooping(boolean support);

    /**
     * 返回是否支持视频循环播放
     */
    boolean getSupportLooping();

    /**
     * 开启断点记忆功能
     */
    void enableBreakPointMemory(Context context);

    /**
     * 设置token过期监听
     */
    void setOnTokenInvalidListener(OnTokenInvalidListener listener);

    /**
     * 添加状态改变监听
     */
    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    /**
     * 移除状态改变监听
     */
    void removeOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    /**
     * 添加播放时间变化监听
     */
    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    /**
     * 移除播放时间变化监听
     */
    void removeOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    /**
     * 添加缓冲进度变化监听
     */
    void addOnBufferUpdateListener(OnBufferedUpdateListener listener);

    /**
     * 移除缓冲进度变化监听
     */
    void removeOnBufferUpdateListener(OnBufferedUpdateListener listener);

    /**
     * 添加缓冲状态变化监听
     */
    void addOnBufferingListener(OnBufferingListener listener);

    /**
     * 移除缓冲状态变化监听
     */
    void removeOnBufferingListener(OnBufferingListener listener);

    /**
     * 添加播放异常监听
     */
    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    /**
     * 移除播放异常监听
     */
    void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

    /**
     * 添加seek完成监听
     */
    void addOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * 移除Seek完成监听
     */
    void removeOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * 添加首帧监听
     */
    void addOnFirstFrameListener(OnFirstFrameListener listener);

    /**
     * 移除首帧监听
     */
    void removeOnFirstFrameListener(OnFirstFrameListener listener);

    /**
     * 添加Seek并跳转视频监听
     */
    void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener);

    void rePlay();

    /**
     * 返回播放状态
     */
    PlayerStatus getPlayerStatus();

    /**
     * 返回当前播放进度
     */
    int getCurrentPosition();

    /**
     * 返回视频总时长
     */
    int getDuration();

    /**
     * 返回当前播放缓存进度百分比
     */
    int getBufferPercentage();

    /**
     * 返回播放倍速
     */
    float getPlayRate();

    /**
     * 返回当前播放视频信息
     */
    @Nullable
    BJYVideoInfo getVideoInfo();

    /**
     * 是否正在播放本地视频
     */
    boolean isPlayLocalVideo();

    MediaPlayerDebugInfo getMediaPlayerDebugInfo();

    void setAutoPlay(boolean autoPlay);

    /**
     * set cc subtitle cue change listener
     */
    void addCubChangeListener(OnCubChangeListener listener);

    /**
     * toggle subtitle engine
     */
    void toggleSubtitleEngine(boolean mEnabled);

    /**
     * add subtitle path
     */
    void changeSubtitlePath(String subtitlePath);

    /**
     * 是否禁止播放器录屏
     */
    boolean isEnablePreventScreenCapture();

    /**
     * horseLamp 防录屏跑马灯
     */
    LPHorseLamp getHorseLamp();

    /**
     * 返回指定视频的默认播放位置
     */
    int getVideoMemoryPoint();

    /**
     * 获取视频问答列表
     *
     * @param videoId    视频id (video_unique)
     * @param userNumber 用户编号 (user_number)
     * @param token      视频token
     * @param listener   回调
     */
    void getVideoQuizList(String videoId, String userNumber, String token, OnVideoQuizListUpdateListener listener);

    /**
     * Counterpart to getVideoQuizList; it returns void, so no result comes back through this
     * method.
     */
    void sendVideoQuizAnswer(VideoQuizAnswerModel model);

    /**
     * The mixedStartTime, mixedEndTime, mixedDuration and mixedId fields on the VideoItem values
     * streamed here are what BJYVideoPlayerMixedImpl reads to decide mixed behaviour.
     */
    Observable<VideoItem> getLoadVideoInfoObservable();

    /**
     * As with any RxJava Observable, a KeyFrameModel only reaches a caller that subscribes, and
     * the subscription should be disposed when no longer needed.
     */
    Observable<KeyFrameModel> getObservableOfRequestKeyFrameModel(String url);

    /**
     * BJYVideoPlayerMixedImpl overrides this to return false every time.
     */
    boolean isEnableVideoComment();
}
