/*
 * Contract for the playback video player. It covers local or online setup, play, pause, seek and
 * stop, and settings for definition, CDN, speed and looping. It also covers breakpoint memory,
 * listener registration, subtitles, video quizzes and several RxJava Observables. As a
 * LifecycleObserver it can be registered on an Android Lifecycle. In BJYVideoPlayerMixedImpl the
 * second-based positions of play(int), seek and getCurrentPosition sit on the external timeline of
 * mixed videos and are converted to player milliseconds internally.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.constant.VideoType;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.models.LPHorseLamp;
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
import com.baijiayun.videoplayer.listeners.OnVideoTypeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import io.reactivex.Observable;

public interface IBJYVideoPlayer extends LifecycleObserver {

    void bindPlayerView(BJYPlayerView playerView);

    void setUserInfo(String id, String name);

    void setUserGroup(final int group);

    /**
     * 播放本地视频
     *
     * @param holder 下载记录
     */
    void setupLocalVideoWithDownloadModel(DownloadModel holder);

    /**
     * 播放在线视频
     *
     * @param videoId   videoId
     * @param playToken playToken
     */
    void setupOnlineVideoWithId(long videoId, String playToken);

    /**
     * Overload of setupOnlineVideoWithId that also takes a levelToken.
     */
    void setupOnlineVideoWithId(long videoId, String playToken, String levelToken);

    /**
     * VideoItem carries the mixedStartTime, mixedEndTime, mixedDuration and mixedId fields that
     * BJYVideoPlayerMixedImpl reads to decide whether a video is mixed and how to convert its
     * positions.
     */
    void setupOnlineVideoWithVideoItem(VideoItem item);

    /**
     * Start the video player.
     */
    void play();

    /**
     * 一次性跳转
     *
     * @param startPosition 起始坐标, 单位s
     */
    void play(int startPosition);

    /**
     * Pause the video player.
     */
    void pause();

    /**
     * 视频是否在播?
     *
     * @return true：是；false：未在播放
     */
    boolean isPlaying();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 结束播放，释放占用的资源
     */
    void release();

    /**
     * 播放定位
     *
     * @param pos 跳转时间,单位s
     */
    void seek(int pos);

    void setPlayRate(float playRate);

    /**
     * In BJYVideoPlayerMixedImpl, returns false without reloading for the current definition or
     * for an online video lacking it. Otherwise it returns true after reloading and replaying from
     * the current position or the saved breakpoint.
     */
    boolean changeDefinition(VideoDefinition definition);

    void setPreferredDefinitions(Iterable<VideoDefinition> definitions);

    /**
     * 设置后台播放是否可用
     *
     * @param isSupport true表示支持后台播放
     */
    void supportBackgroundAudio(boolean isSupport);

    /**
     * 获取后台播放是否可用
     *
     * @return true表示支持后台播放
     */
    boolean getSupportBackgroundAudio();

    /**
     * 设置单集循环
     *
     * @param isLooping true表示循环
     */
    void supportLooping(boolean isLooping);

    /**
     * In BJYVideoPlayerMixedImpl, returns the flag stored by supportLooping, while the player's
     * own looping stays off.
     */
    boolean getSupportLooping();

    /**
     * 播放界面时间记忆
     */
    void enableBreakPointMemory(Context context);

    /**
     * 返回历史断点,单位s
     */
    int getBreakPoint();

    /**
     * 设置取token失效回调
     *
     * @param onTokenInvalidListener Token失效回调
     */
    void setOnTokenInvalidListener(OnTokenInvalidListener onTokenInvalidListener);

    /**
     * Add a listener of {@link OnPlayerStatusChangeListener}.
     *
     * @param statusChangeListener statusChangeListener
     */
    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener statusChangeListener);

    /**
     * Each add method here has a matching remove method taking the same listener instance.
     */
    void removeOnPlayerStatusChangeListener(OnPlayerStatusChangeListener statusChangeListener);

    /**
     * In BJYVideoPlayerMixedImpl, these listeners receive position and duration in seconds when a
     * seek settles on a mixed video and when the end time is reported.
     */
    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener playingTimeChangeListener);

    void removeOnPlayingTimeChangeListener(OnPlayingTimeChangeListener playingTimeChangeListener);

    void addOnBufferUpdateListener(OnBufferedUpdateListener bufferedUpdateListener);

    void removeOnBufferUpdateListener(OnBufferedUpdateListener bufferedUpdateListener);

    void addOnBufferingListener(OnBufferingListener bufferingListener);

    void removeOnBufferingListener(OnBufferingListener bufferingListener);

    void addOnPlayerErrorListener(OnPlayerErrorListener playerErrorListener);

    void removeOnPlayerErrorListener(OnPlayerErrorListener playerErrorListener);

    /**
     * Lag listeners share the OnPlayerErrorListener type with error listeners but are registered
     * through their own add and remove pair.
     */
    void addOnPlayerLagListener(OnPlayerErrorListener playerErrorListener);

    void removeOnPlayerLagListener(OnPlayerErrorListener playerErrorListener);

    void addOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);

    void removeOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);

    void addOnFirstFrameListener(OnFirstFrameListener firstFrameListener);

    void removeOnFirstFrameListener(OnFirstFrameListener firstFrameListener);

    void addOnVideoTypeChangeListener(OnVideoTypeChangeListener videoTypeChangeListener);

    void removeOnVideoTypeChangeListener(OnVideoTypeChangeListener videoTypeChangeListener);

    VideoType getVideoType();

    /**
     * 普通视频、单个混合视频不做监听，其余情况回调
     */
    void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener seekSwitchVideoListener);

    /**
     * 复播
     */
    void rePlay();

    /**
     * 获取播放状态
     */
    PlayerStatus getPlayerStatus();

    /**
     * 获取播放时间，单位s
     */
    int getCurrentPosition();

    /**
     * 获得视频总长度，单位秒
     */
    int getDuration();

    /**
     * 获得缓冲百分比
     */
    int getBufferPercentage();

    /**
     * 获得当前播放的速率
     */
    float getPlayRate();

    /**
     * Get current video info, or null if there is none.
     */
    @Nullable
    BJYVideoInfo getVideoInfo();

    /**
     * 是否播放的是本地已下载视频
     */
    boolean isPlayLocalVideo();

    /**
     * 获取播放器调试信息
     */
    MediaPlayerDebugInfo getMediaPlayerDebugInfo();

    /**
     * 以后不要调用这个方法
     *
     * @param enable true 表示自动播放
     */
    void setAutoPlay(boolean enable);


    /**
     * 添加字幕切换监听
     */
    void addCubChangeListener(OnCubChangeListener listener);

    /**
     * 启用关闭字幕引擎
     */
    void toggleSubtitleEngine(boolean enable);

    /**
     * 改变字幕路径
     *
     * @param fileName 路径
     */
    void changeSubtitlePath(String fileName);

    /**
     * 改变字幕路径
     *
     * @param fileName 路径
     * @param assetIds 和文件对应的assetID
     */
    void changeSubtitlePath(String fileName, String assetIds);

    /**
     * @return true 防录屏
     */
    boolean isEnablePreventScreenCapture();

    /**
     * 滚动字幕
     */
    LPHorseLamp getHorseLamp();

    /**
     * 在视频刚开始播放的时候调用
     */
    int getVideoMemoryPoint();

    /**
     * 获取视频测验题目
     */
    void getVideoQuizList(String url, String videoId, String time, OnVideoQuizListUpdateListener updateListener);

    /**
     * Takes a single VideoQuizAnswerModel and returns nothing, with no callback parameter.
     */
    void sendVideoQuizAnswer(VideoQuizAnswerModel answerModel);

    /**
     * 加载视频信息
     */
    Observable<VideoItem> getLoadVideoInfoObservable();

    /**
     * 计算关键帧,外部记得线程的切换
     */
    Observable<KeyFrameModel> getObservableOfRequestKeyFrameModel(final String facerecognitionurl);

    /**
     * 是否支持发送视频评论
     */
    boolean isEnableVideoComment();

    /**
     * 字幕是否默认开启
     */
    boolean subtitleDefaultEnabled();


    /**
     * 是否显示横屏涂鸦版本
     */
    boolean isMarkStyleLandscape();

    /**
     * 获取CDN 数量
     */
    int getCDNCount();

    /**
     * 设置CDN
     *
     * @param index CDN序号
     */
    void setCDNIndex(int index);

    /**
     * 获取当前线路CDN index
     */

    int getCDNIndex();

    /**
     * cdn切换时监听
     */
    Observable<Integer> getObservableOfCDNCountChange();
}
