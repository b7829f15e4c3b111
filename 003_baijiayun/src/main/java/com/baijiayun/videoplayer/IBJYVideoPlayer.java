/*
 * Public contract of the video player. A source is set up from a download model, an online id with
 * session and optional referer, or a VideoItem. Callers then bind a view, drive playback,
 * definition, speed and looping, and observe through listener pairs. It extends LifecycleObserver
 * so VideoPlayerFactory.Builder can register it with a Lifecycle. In the mixed implementation
 * positions are timeline values, and seeks outside the current clip go to
 * OnSeekSwitchVideoListener.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.models.LPHorseLamp;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.listeners.OnBufferedUpdateListener;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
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

public interface IBJYVideoPlayer extends LifecycleObserver {

    void bindPlayerView(BJYPlayerView playerView);

    void setUserInfo(String userName, String userIdentity);

    void setupLocalVideoWithDownloadModel(DownloadModel downloadModel);

    void setupOnlineVideoWithId(long vid, String session);

    void setupOnlineVideoWithId(long vid, String session, String referer);

    void setupOnlineVideoWithVideoItem(VideoItem videoItem);

    void play();

    void play(int msec);

    void pause();

    boolean isPlaying();

    void stop();

    void release();

    void seek(int position);

    void setPlayRate(float playRate);

    /**
     * In the mixed implementation this returns false when the definition is already selected or an
     * online video lacks it. Otherwise it switches and replays from the current position.
     */
    boolean changeDefinition(VideoDefinition definition);

    void setPreferredDefinitions(Iterable<VideoDefinition> definitionIterable);

    void supportBackgroundAudio(boolean support);

    boolean getSupportBackgroundAudio();

    /**
     * The mixed implementation only stores this flag and keeps media player looping off.
     */
    void supportLooping(boolean support);

    boolean getSupportLooping();

    /**
     * VideoPlayerFactory.Builder calls this with the application context when breakpoint play is
     * requested. The mixed implementation then resumes from points saved per video id or mixedId.
     */
    void enableBreakPointMemory(Context context);

    void setOnTokenInvalidListener(OnTokenInvalidListener listener);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void removeOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void removeOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnBufferUpdateListener(OnBufferedUpdateListener listener);

    void removeOnBufferUpdateListener(OnBufferedUpdateListener listener);

    void addOnBufferingListener(OnBufferingListener listener);

    void removeOnBufferingListener(OnBufferingListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnSeekCompleteListener(OnSeekCompleteListener listener);

    void removeOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * Has no remove counterpart. The mixed implementation clears these listeners on release.
     */
    void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener);

    void rePlay();

    PlayerStatus getPlayerStatus();

    /**
     * In the mixed implementation the position is the clip position plus mixedStartTime, and
     * getDuration returns the whole mixedDuration.
     */
    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    float getPlayRate();

    /**
     * When this is null, the mixed implementation's play resumes from its offset and saveProgress
     * does nothing.
     */
    @Nullable
    BJYVideoInfo getVideoInfo();

    boolean isPlayLocalVideo();

    MediaPlayerDebugInfo getMediaPlayerDebugInfo();

    void setAutoPlay(boolean enable);

    void addCubChangeListener(OnCubChangeListener listener);

    void toggleSubtitleEngine(boolean enable);

    void changeSubtitlePath(String path);

    boolean isEnablePreventScreenCapture();

    LPHorseLamp getHorseLamp();

    int getVideoMemoryPoint();

    void getVideoQuizList(String userId, String session, String userName,
                          OnVideoQuizListUpdateListener listener);

    void sendVideoQuizAnswer(VideoQuizAnswerModel model);

    Observable<VideoItem> getLoadVideoInfoObservable();

    Observable<KeyFrameModel> getObservableOfRequestKeyFrameModel(String vid);

    /**
     * The mixed implementation always returns false.
     */
    boolean isEnableVideoComment();
}
