/*
 * Plays a video through an IPlayer built in initPlayer, fetching video metadata with
 * PlayerDataLoader, choosing the stream with VideoDataSourceHelper and fanning player callbacks
 * out to listener lists. Playback follows videoType through an optional start clip, the content
 * and an optional end clip, and the status listener switches between them when a clip completes. A
 * PlaybackTickCounter fires counterListener to publish positions in seconds, hold back updates
 * while a lag marker is pending, and store break points. Error callbacks try the next CDN,
 * re-request video info on HTTP 403, or turn codes into user messages. A setup method must run
 * before play, and bindPlayerView before anything sets the keep-screen-on flag; release nulls
 * player, dataSourceHelper and dataLoader, so no call should follow it.
 */
package com.baijiayun.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.constant.VideoType;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPHorseLamp;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.livebase.utils.LPDeviceUuidFactory;
import com.baijiayun.livebase.utils.net.NetUtils;
import com.baijiayun.network.request.PBSDKReportModel;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.network.statistics.PlayerStatisticsReporter;
import com.baijiayun.playback.bean.PBEv2FileData;
import com.baijiayun.playback.dataloader.PlayerDataLoader;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.event.OnCounterListener;
import com.baijiayun.videoplayer.event.OnErrorEventListener;
import com.baijiayun.videoplayer.event.OnPlayerEventListener;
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
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also a DefaultLifecycleObserver: once registered with a lifecycle it pauses in the background
 * when background audio is off, resumes on return, and releases everything on destroy.
 */
public class BJYVideoPlayerImpl implements IBJYVideoPlayer, DefaultLifecycleObserver {


    /**
     * Set when the start clip reports completion, so later playContentVideo calls go past the
     * start clip.
     */
    public boolean startVideoPlayed;
    /**
     * Set when the end clip reports completion, so playContentVideo does not choose it again.
     */
    public boolean endVideoPlayed;
    /**
     * Set when the content reports completion; playContentVideo offers the end clip only after
     * this is true.
     */
    public boolean endVideoReady;

    public PlayerDataLoader dataLoader;
    public VideoDataSourceHelper dataSourceHelper;
    public IPlayer player;
    public BJYPlayerView playerView;
    /**
     * Null until enableBreakPointMemory; play and saveBreakPoint then fall back to startOffset or
     * do nothing.
     */
    public BreakPointStore breakPointStore;
    public SubtitleEngine subtitleEngine;
    public OnCubChangeListener cubChangeListener;
    /**
     * Ticks every 1000 ms at normal speed; setPlayRate shortens the period so each tick still
     * covers about one second of media.
     */
    public PlaybackTickCounter positionTimer;
    public Context context;

    /**
     * Last accepted speed, always within 0.5 to 2; applyPlayerSettings pushes it back into the
     * player after a reset.
     */
    public float playRate = 1.0f;
    public boolean backgroundAudioEnabled = true;
    /**
     * Captured in onPause so onResume restarts only a video that was playing, not one the user
     * paused.
     */
    public boolean wasPlayingBeforePause = false;
    public boolean looping = false;
    /**
     * Resume point in seconds used by play() when no break point store is present; error handling,
     * 403 refresh and definition changes set it to the current position first.
     */
    public int startOffset = 0;
    /**
     * Position in seconds taken just before a seek is issued, paired with the new position in
     * seek-complete callbacks.
     */
    public int seekStartPosition = 0;
    /**
     * Last valid position seen by the tick counter, in seconds; the -88011 error path copies it
     * into startOffset so a retry resumes there.
     */
    public int currentPositionSec;
    /**
     * Lag markers in seconds, -1 meaning unset; while set, counterListener holds back playing-time
     * updates until the position moves past them.
     */
    public int lagCheckPosition = -1;
    public int lagCheckTime = -1;
    /**
     * Ticks in a row whose playing-time update was held back; more than five forces the next
     * update through.
     */
    public int stallCount;
    /**
     * Raised by resetPlaybackState and consumed on the next STARTED status, where looping and
     * speed are reapplied.
     */
    public boolean pendingSettingsApply = false;
    public Handler mainHandler;
    public Disposable loadVideoInfoDisposable;
    /**
     * Token, secondary token and id of the last online setup, kept so prepareDataSource and the
     * 403 path can request video info again.
     */
    public String token;
    /**
     * Real name from setUserInfo; when empty, uploadIjkLog uses the device uuid as the user id
     * instead.
     */
    public String userInfo = "";
    public String secondaryToken;
    public long videoId;
    public Disposable ijkLogDisposable;
    public Disposable quizListDisposable;
    public Disposable quizAnswerDisposable;
    public Disposable keyFrameDisposable;


    public OnTokenInvalidListener tokenInvalidListener;
    /**
     * Copy-on-write lists let a listener add or remove itself during a dispatch loop without a
     * ConcurrentModificationException. errorListeners get general errors, lagListeners only the
     * two lag codes.
     */
    public CopyOnWriteArrayList<OnPlayerErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnPlayerErrorListener> lagListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnPlayerStatusChangeListener> statusChangeListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnPlayingTimeChangeListener> playingTimeListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnBufferedUpdateListener> bufferedUpdateListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnBufferingListener> bufferingListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnFirstFrameListener> firstFrameListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnVideoTypeChangeListener> videoTypeChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Either a reporting implementation or an empty one, chosen once by the constructor flag;
     * every call site invokes it without checking which.
     */
    public PlayerStatisticsReporter statisticsReporter;

    /**
     * BehaviorSubject replays the latest VideoItem to late subscribers; release completes it, so
     * no item is emitted after that.
     */
    public final BehaviorSubject<VideoItem> videoItemSubject;
    public final BehaviorSubject<KeyFrameModel> keyFrameSubject;

    public BJYVideoPlayerImpl(Context context) {
        this(context, false);
    }

    /**
     * positionTimer must exist before initPlayer, because attachListeners calls
     * positionTimer.setCounterListener and would throw on null.
     */
    public BJYVideoPlayerImpl(Context context, boolean needReportToService) {
        this.dataLoader = PlayerDataLoader.getInstance(context);
        dataSourceHelper = new VideoDataSourceHelper();
        positionTimer = new PlaybackTickCounter(1000);
        initPlayer(context, needReportToService);
        mainHandler = new Handler(Looper.getMainLooper());
        AliYunLogHelper.getInstance().setUserAgent(PBUtils.getUAString(context));
        videoItemSubject = BehaviorSubject.create();
        keyFrameSubject = BehaviorSubject.create();
    }

    /**
     * Creates the IjkVideoPlayer, wires its callbacks into this class and picks the statistics
     * reporter; the reporter receives both this wrapper and the raw player.
     */
    public final void initPlayer(Context context, boolean needReportToService) {
        this.context = context;
        player = new IjkVideoPlayer(context);
        attachListeners();
        if (needReportToService) {
            statisticsReporter = new PlaybackStatisticsReporter(context);
        } else {
            statisticsReporter = new EmptyStatisticsReporter();
        }
        statisticsReporter.setInternalPlayer(this, player);
    }


    /**
     * Routes the tick counter and the three player callback channels into the listener fields
     * declared below; detachListeners undoes the same four links.
     */
    public final void attachListeners() {
        positionTimer.setCounterListener(counterListener);
        if (player != null) {
            player.setOnPlayerStatusChangeListener(statusListener);
            player.setOnPlayerEventListener(playerEventListener);
            player.setOnErrorEventListener(errorListener);
        }
    }

    public final void detachListeners() {
        positionTimer.setCounterListener(null);
        if (player != null) {
            player.setOnPlayerStatusChangeListener(null);
            player.setOnPlayerEventListener(null);
            player.setOnErrorEventListener(null);
        }
    }

    /**
     * Stays InitVideo until the first playContentVideo; shouldPlayStartAd depends on that initial
     * value to offer the start clip only once.
     */
    public VideoType videoType = VideoType.InitVideo;

    /**
     * videoType changes before play(0), so saveBreakPoint inside play returns early and the clip
     * position is never stored under the content video id.
     */
    public final void playStartVideo(VideoItem videoItem) {
        videoType = VideoType.StartVideo;
        for (OnVideoTypeChangeListener listener : videoTypeChangeListeners) {
            listener.onVideoTypeChange(videoType);
        }
        player.setDataSource(videoItem.startVideo);
        play(0);
    }

    /**
     * Same sequence as playStartVideo but for the end clip; play(0) always starts it from the
     * beginning.
     */
    public final void playEndVideo(VideoItem videoItem) {
        videoType = VideoType.EndVideo;
        for (OnVideoTypeChangeListener listener : videoTypeChangeListeners) {
            listener.onVideoTypeChange(videoType);
        }
        player.setDataSource(videoItem.endVideo);
        play(0);
    }

    /**
     * True only before any content has started and only when a start clip URL exists.
     */
    public final boolean shouldPlayStartAd() {
        return videoType == VideoType.InitVideo && hasStartVideo();
    }

    /**
     * True only while the content is current and an end clip URL exists; the status listener uses
     * it to move on after the content completes.
     */
    public final boolean shouldPlayEndAd() {
        return videoType == VideoType.ContentVideo && hasEndVideo();
    }

    /**
     * Needs the SDK-wide supportAD switch, a loaded VideoItem and a non-empty startVideo URL; any
     * missing piece yields false.
     */
    public final boolean hasStartVideo() {
        return BJYPlayerSDK.supportAD
                && dataSourceHelper != null
                && dataSourceHelper.getVideoItem() != null
                && !TextUtils.isEmpty(dataSourceHelper.getVideoItem().startVideo);
    }

    public final boolean hasEndVideo() {
        return BJYPlayerSDK.supportAD
                && dataSourceHelper != null
                && dataSourceHelper.getVideoItem() != null
                && !TextUtils.isEmpty(dataSourceHelper.getVideoItem().endVideo);
    }

    /**
     * Chooses what to play next. Trace with both clips online: the first call sees InitVideo and
     * plays the start clip; its completion sets startVideoPlayed and calls back here, which now
     * falls through to the content; content completion sets endVideoReady, and the next call picks
     * the end clip. Local videos skip both clips.
     */
    public final void playContentVideo() {
        if (!startVideoPlayed && !isPlayLocalVideo() && shouldPlayStartAd()) {
            playStartVideo(dataSourceHelper.getVideoItem());
            return;
        }

        if (!endVideoPlayed && endVideoReady && !isPlayLocalVideo() && hasEndVideo()) {
            playEndVideo(dataSourceHelper.getVideoItem());
            return;
        }

        videoType = VideoType.ContentVideo;
        for (OnVideoTypeChangeListener listener : videoTypeChangeListeners) {
            listener.onVideoTypeChange(videoType);
        }


        // play() runs even if prepareDataSource returned early to re-request video info; that
        // request calls playContentVideo again once it finishes.
        prepareDataSource();
        play();
        if (dataSourceHelper.getVideoItem() == null) {
            return;
        }
        // Each content start builds a fresh subtitle engine, so the previous one is released
        // first.
        if (subtitleEngine != null) {
            subtitleEngine.release();
        }
        List<SubtitleItem> subtitleItems = dataSourceHelper.getVideoItem().subtitleItems;
        if (!VideoPlayerUtils.isEmptyList(subtitleItems)) {
            subtitleEngine = new SubtitleEngine(this);
            subtitleEngine.setSubtitleListener(cubChangeListener);
            // Only the first item marked isDefault is loaded: both language URLs when zh and en
            // are present, otherwise the single url field.
            for (SubtitleItem subtitleItem : subtitleItems) {
                if (subtitleItem.isDefault) {
                    if (!TextUtils.isEmpty(subtitleItem.enUrl) && !TextUtils.isEmpty(subtitleItem.zhUrl)) {
                        subtitleEngine.setSubtitleUrls(subtitleItem.zhUrl, subtitleItem.enUrl);
                    } else {
                        subtitleEngine.setSubtitleUrl(subtitleItem.url);
                    }
                    break;
                }
            }
        }
        if (dataSourceHelper.isOnlineVideo()) {
            PBSDKReportModel BJYPlayerModel = new PBSDKReportModel(context);
            BJYPlayerModel.sdkName = "点播";
            BJYPlayerModel.sdkVersion = "4.32.1";
            BJYPlayerModel.appBuildVersion = "release-" + BJYPlayerModel.appVersion;
            BJYPlayerModel.partnerId = String.valueOf(dataSourceHelper.getVideoItem().videoInfo.partnerId);
            BJYPlayerModel.videoId = String.valueOf(dataSourceHelper.getVideoItem().videoId);
        }
    }

    /**
     * Sets the player source from the helper's current URI. For .ev2 and .ev3 URLs it first needs
     * source data cached under the URL as returned by getUrlWithoutParams; on a cache miss it
     * loads it from dataLoader, and if that still yields null it requests video info again
     * (needLog false) instead of setting a source. An empty URI leaves the player source
     * unchanged.
     */
    public void prepareDataSource() {
        String videoUrl = dataSourceHelper.getVideoUri();
        if (!TextUtils.isEmpty(videoUrl)) {
            if (VideoPlayerUtils.isTargetUrl(videoUrl, ".ev2")) {
                String keyUrl = VideoPlayerUtils.getUrlWithoutParams(videoUrl);
                PBEv2FileData sourceData = dataSourceHelper.getXorSourceData(keyUrl);
                if (null == sourceData) {
                    sourceData = dataLoader.getXorSourceData(videoUrl);
                    dataSourceHelper.setXorSourceData(keyUrl, sourceData);
                }
                if (null == sourceData) {
                    // The refreshed video info reaches playContentVideo, which calls back here
                    // with the new URI.
                    setupOnlineVideo(videoId, token, secondaryToken, false);
                    return;
                }
            } else if (VideoPlayerUtils.isTargetUrl(videoUrl, ".ev3")) {
                String keyUrl = VideoPlayerUtils.getUrlWithoutParams(videoUrl);
                PBEv2FileData originData = dataSourceHelper.getXorSourceData(keyUrl);
                if (originData == null) {
                    // For .ev3 the loaded data is marked isEv3 and, when a VideoItem is loaded,
                    // gets ek, check and pv from it, plus a pt value picked from four fixed
                    // strings by isBJYApp and by whether DEPLOY_TYPE is Test.
                    originData = dataLoader.getXorSourceDataOrigin(videoUrl);
                    if (originData != null) {
                        originData.isEv3 = true;
                        VideoItem videoItem = dataSourceHelper.getVideoItem();
                        if (videoItem != null) {
                            originData.ek = videoItem.ek;
                            originData.check = videoItem.check;
                            if (BJYPlayerSDK.isBJYApp) {
                                if (BJYPlayerSDK.DEPLOY_TYPE == LPConstants.LPDeployType.Test) {
                                    originData.pt = "PN1";
                                } else {
                                    originData.pt = "PN";
                                }
                            } else {
                                if (BJYPlayerSDK.DEPLOY_TYPE == LPConstants.LPDeployType.Test) {
                                    originData.pt = "PS1";
                                } else {
                                    originData.pt = "PS";
                                }
                            }
                            originData.pv = videoItem.pv;
                        }
                    }
                    // The result is cached even when null, so the next call tries the loader
                    // again.
                    dataSourceHelper.setXorSourceData(keyUrl, originData);
                }

                if (null == originData) {
                    setupOnlineVideo(videoId, token, secondaryToken, false);
                    return;
                }
            }
            player.setDataSource(dataSourceHelper);
        }
    }

    /**
     * Runs once per counter tick. It drops ticks with no duration or a negative position, records
     * the position, decides whether to publish it, always publishes the buffered percentage and
     * stores a break point while playing.
     */
    public OnCounterListener counterListener = new OnCounterListener() {
        @Override
        public void onCounterUpdated() {

            int currentPos = getCurrentPosition();
            int duration = getDuration();
            int bufferingPointPos = getBufferPercentage();
            if (duration <= 0 || currentPos < 0) {
                return;
            }
            currentPositionSec = currentPos;
            // Publishes when the position has passed lagCheckPosition and lagCheckTime is unset or
            // within 2 s of the position. Example: lagCheckPosition 30 and lagCheckTime -1 hold
            // back ticks at 29 and 30 and publish at 31; with lagCheckTime 40, a tick at 31 is
            // held back (gap 9), and after six such ticks stallCount is 6, so the seventh
            // publishes anyway.
            if (stallCount > 5 ||
                    (currentPos > lagCheckPosition) &&
                            ((lagCheckTime < 0) || Math.abs(currentPos - lagCheckTime) <= 2)) {
                // Both markers end up -1 after a published tick, so later ticks publish normally
                // until a new marker arrives.
                if (lagCheckPosition >= 0 || currentPos == duration) {
                    lagCheckPosition = -1;
                }
                if (lagCheckTime >= 0 || currentPos == duration) {
                    lagCheckTime = -1;
                }
                for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
                    listener.onPlayingTimeChange(currentPos, duration);
                }
                stallCount = 0;
            } else {
                stallCount++;
            }
            // Buffered percentage goes out on every valid tick, including ticks whose playing time
            // was held back.
            for (OnBufferedUpdateListener listener : bufferedUpdateListeners) {
                listener.onBufferedPercentageChange(bufferingPointPos);
            }

            if (getPlayerStatus() == PlayerStatus.STATE_STARTED) {
                // force=false leaves it to the store whether this routine save is written.
                saveBreakPoint(false);
            }
        }
    };

    /**
     * Turns player status changes into clip transitions, reapplies settings after a reset, then
     * forwards the status outward.
     */
    public OnPlayerStatusChangeListener statusListener = new OnPlayerStatusChangeListener() {
        @Override
        public void onStatusChange(PlayerStatus status) {
            // A completion marks whichever item just finished: start clip, content (which makes
            // the end clip eligible) or end clip.
            if (status == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                if (videoType == VideoType.StartVideo) {
                    startVideoPlayed = true;
                } else if (videoType == VideoType.ContentVideo) {
                    endVideoReady = true;
                } else if (videoType == VideoType.EndVideo) {
                    endVideoPlayed = true;
                }
            }
            // canStart covers a finished start or end clip; canPlayEnd covers content that just
            // finished while an unplayed end clip exists. Either case calls playContentVideo to
            // pick the next item.
            boolean adCompleted = (startVideoPlayed && hasStartVideo()) || (endVideoPlayed && hasEndVideo());
            boolean canStart = adCompleted && videoType != VideoType.ContentVideo && !isPlayLocalVideo() && status == PlayerStatus.STATE_PLAYBACK_COMPLETED;
            boolean canPlayEnd = !endVideoPlayed && !isPlayLocalVideo() && shouldPlayEndAd() && status == PlayerStatus.STATE_PLAYBACK_COMPLETED;
            if (canStart || canPlayEnd) {
                playContentVideo();
            }
            // Reapply looping and speed once playback has restarted after a reset
            if (pendingSettingsApply && status == PlayerStatus.STATE_STARTED) {
                // Cleared before applying, so settings are reapplied once per reset and not on
                // every later STARTED status.
                pendingSettingsApply = false;
                applyPlayerSettings();
            }

            // Outside listeners are notified after any switch above has already begun, so on a
            // completion they may see it after the next item has started loading.
            for (OnPlayerStatusChangeListener listener : statusChangeListeners) {
                listener.onStatusChange(status);
            }
            // Only content status reaches statistics; clip playback is not reported.
            if (videoType == VideoType.ContentVideo) {
                statisticsReporter.onStatusChange(status);
            }
        }
    };

    /**
     * Every event first feeds the tick counter and the statistics reporter; the bundle is handed
     * to BundlePool.recycle at the end, so it must not be kept past this call.
     */
    public OnPlayerEventListener playerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int event, Bundle bundle) {
            positionTimer.onPlayEvent(event, bundle);
            statisticsReporter.onPlayEvent(event, bundle);
            switch (event) {
                // rebind render and watermark
                case -99018:
                    // Nothing happens when no view is bound yet.
                    if (playerView != null) {
                        playerView.bindRender();
                        playerView.showWaterMark(dataSourceHelper.getWatermark());
                    }
                    break;
                // video size changed
                case -99017:
                    if (bundle != null) {
                        // int_arg1 and int_arg2 carry the video size, int_arg3 and int_arg4 the
                        // display size.
                        int videoWidth = bundle.getInt("int_arg1");
                        int videoHeight = bundle.getInt("int_arg2");
                        int displayWidth = bundle.getInt("int_arg3");
                        int displayHeight = bundle.getInt("int_arg4");
                        if (playerView != null) {
                            playerView.onVideoSizeChange(videoWidth, videoHeight, displayWidth, displayHeight);
                        }
                    }
                    break;
                case -99016:
                    // Publishes the duration as both position and duration, then clears both lag
                    // markers so later ticks publish without waiting.
                    notifyPlayingTime();
                    lagCheckPosition = -1;
                    lagCheckTime = -1;
                    break;
                case -99015:
                    for (OnFirstFrameListener listener : firstFrameListeners) {
                        listener.onFirstFrame();
                    }
                    break;
                case -99010:
                    for (OnBufferingListener listener : bufferingListeners) {
                        listener.onBufferingStart();
                    }
                    break;
                case -99011:
                    for (OnBufferingListener listener : bufferingListeners) {
                        listener.onBufferingEnd();
                    }
                    break;
                case -99014:
                    for (OnSeekCompleteListener listener : seekCompleteListeners) {
                        // Listeners get the position from before the seek and the position after
                        // it, both in seconds.
                        listener.onSeekComplete(seekStartPosition, getCurrentPosition());
                    }
                    // The hook runs before a forced break point save, so an override sees the
                    // state before the new position is stored.
                    onSeekSettled();
                    saveBreakPoint(true);
                    LPLogger.d("seek complete " + getCurrentPosition());
                    break;
                case -99013:
                    // int_data arrives in milliseconds and is stored in seconds; lagCheckTime
                    // follows it only when it was already set, for example 45000 gives
                    // lagCheckPosition 45.
                    lagCheckPosition = bundle.getInt("int_data") / 1000;
                    if (lagCheckTime != -1) {
                        lagCheckTime = lagCheckPosition;
                    }
                    break;
                case -99005:
                    // int_arg1 in milliseconds becomes lagCheckTime in seconds, e.g. 12800 gives
                    // 12.
                    lagCheckTime = bundle.getInt("int_arg1") / 1000;
                    break;
                default:
                    break;
            }
            BundlePool.recycle(bundle);
        }
    };

    /**
     * Handles every error callback: lag codes go to lag listeners, -88011 runs recovery, and
     * anything else is dispatched and logged. The bundle is recycled at the end as in
     * playerEventListener.
     */
    public OnErrorEventListener errorListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int event, Bundle bundle) {
            LPLogger.e("BJYVideoPlayerImpl", "onError : code = " + event + ", Message = " + (null == bundle ? "no message" : bundle.toString()));
            positionTimer.onPlayEvent(event, bundle);
            statisticsReporter.onPlayEvent(event, bundle);
            // These lag codes also take the else branch further down, where dispatchError drops
            // them, so general error listeners never see them.
            if (event == -88020 || event == -88021) {
                for (OnPlayerErrorListener listener : lagListeners) {
                    listener.onError(new LPError(event));
                }
            }
            if (event == -88011) {
                // Saves the last ticked position so any retry resumes there, and clears pending
                // posts so an earlier delayed retry does not run as well.
                startOffset = currentPositionSec;
                mainHandler.removeCallbacksAndMessages(null);
                // With no bundle the code stays Integer.MAX_VALUE, which matches no case and takes
                // the default path.
                int ijkErrorCode = Integer.MAX_VALUE;
                if (bundle != null) {
                    ijkErrorCode = bundle.getInt("int_arg1");
                }
                // The default label comes first, but a Java switch still sends -10001 and -10002
                // to their own cases; only other codes reach default.
                switch (ijkErrorCode) {
                    // any other error: switch to the next CDN, otherwise report it
                    default:
                        // When another CDN is available: reset lag state, tell the reporter and
                        // subscribers the new URI and index, then replay on the main thread after
                        // 1000 ms.
                        if (dataSourceHelper.switchCDN()) {
                            LPLogger.e("BJYVideoPlayerImpl", "switchCDN=" + dataSourceHelper.getVideoUri());
                            resetPlaybackState();
                            //获得点播地址后刷新 StatisticsReporter
                            statisticsReporter.onCDNChange(dataSourceHelper.getVideoUri(), dataSourceHelper.getVideoCDN());
                            dataSourceHelper.getObservableOfCDNCountChange().onNext(dataSourceHelper.getCdnIndex());
                            mainHandler.postDelayed(() -> playContentVideo(), 1000);
                        } else {
                            String url = dataSourceHelper.getVideoUri();
                            switch (ijkErrorCode) {
                                case -10000:
                                    // For -10000 on a URL starting with "/", the code is changed
                                    // to -10003 before the message is chosen, so it gets the
                                    // -10003 text; an ijk log upload is started either way.
                                    if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
                                        ijkErrorCode = -10003;
                                    }
                                    uploadIjkLog();
                                    break;
                                default:
                                    break;
                            }
                            dispatchError(ijkErrorCode, getErrorMessage(ijkErrorCode));
                            LPLogger.e("BJYVideoPlayerImpl", "showError " + event + ", msg=" + getErrorMessage(ijkErrorCode));
                            AliYunLogHelper.getInstance().addErrorLog("播放器报错, errorCode=" + event
                                    + ", msg=" + getErrorMessage(ijkErrorCode)
                                    + ", 播放地址=" + url
                                    + ", 网络类型=" + NetUtils.getSpecificNet(context));
                        }

                        break;
                    // Retries by running the whole content start again, including
                    // prepareDataSource.
                    case -10001:
                        playContentVideo();
                        break;
                    case -10002:
                        int httpCode = 0;
                        if (bundle != null) {
                            // int_arg2 carries the HTTP status, 0 when there is no bundle or no
                            // value.
                            httpCode = bundle.getInt("int_arg2", 0);
                        }
                        // A 403 requests fresh video info under the same token, resuming at the
                        // current position. The request runs asynchronously, so play() here acts
                        // on the current source while the response later calls playContentVideo.
                        if (httpCode == 403) {
                            long videoId = dataSourceHelper.getRuntimeVideoInfo().getVideoId();
                            PlayerStatus status = getPlayerStatus();
                            startOffset = getCurrentPosition();
                            startOnlineRequest(videoId, token, secondaryToken);
                            if (status == PlayerStatus.STATE_STARTED) {
                                play();
                            }
                        } else if (httpCode == -5) {
                            playContentVideo();
                        } else {
                            // The HTTP status itself becomes the error code, paired with the
                            // -88019 message.
                            dispatchError(httpCode, getErrorMessage(-88019));
                        }
                        AliYunLogHelper.getInstance().addErrorLog("播放器报错，http error " + httpCode);
                        break;
                }
            } else {
                dispatchError(event, null == bundle ? "no message" : bundle.toString());
                String log = "播放器报错，eventCode=" + event + ", msg=" + (null == bundle ? "no message" : bundle.toString());
                AliYunLogHelper.getInstance().addErrorLog(log);
            }
            BundlePool.recycle(bundle);

        }

        // Uploads the player log for the loaded video, keyed by partner id, video id and a user
        // id. Any earlier upload is disposed first and failures are ignored; nothing is sent when
        // no VideoItem is loaded.
        public final void uploadIjkLog() {
            if (dataSourceHelper == null || dataSourceHelper.getVideoItem() == null) {
                return;
            }
            LPLogger.e("BJYVideoPlayerImpl", "ijk -10000");
            RxUtils.dispose(ijkLogDisposable);
            String userId;
            if (TextUtils.isEmpty(userInfo)) {
                userId = LPDeviceUuidFactory.getInstance().getDeviceUuid(context).toString();
            } else {
                userId = userInfo;
            }
            ijkLogDisposable = dataLoader.uploadIjkLog(context, dataSourceHelper.getVideoItem().videoInfo.partnerId + "", userId, dataSourceHelper.getVideoItem().videoId + "")
                    .subscribe(s -> LPLogger.d("BJYVideoPlayerImpl", "upload ijk log success"),
                    throwable -> {
                        // do nothing
                    });
        }
    };

    /**
     * Clears the lag markers and, when a player exists, defers reapplying looping and speed to the
     * next STARTED status, since the player may drop them when restarted.
     */
    public void resetPlaybackState() {
        lagCheckPosition = -1;
        lagCheckTime = -1;
        if (player == null) {
            return;
        }
        pendingSettingsApply = true;
    }

    public void applyPlayerSettings() {
        player.setLooping(looping);
        player.setSpeed(playRate);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        // Recorded on every pause, even when background audio keeps the video playing.
        wasPlayingBeforePause = getPlayerStatus() == PlayerStatus.STATE_STARTED;
        if (getPlayerStatus() == PlayerStatus.STATE_STARTED && !backgroundAudioEnabled) {
            pausePlayer();
            AliYunLogHelper.getInstance().addDebugLog("播放器退到后台，暂停播放");
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Resumes only a video this class paused: background audio off, now paused, and playing
        // before the pause.
        if (getPlayerStatus() == PlayerStatus.STATE_PAUSED && !backgroundAudioEnabled && wasPlayingBeforePause) {
            play();
            AliYunLogHelper.getInstance().addDebugLog("播放器回到前台，继续播放");
        }
    }
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        AliYunLogHelper.getInstance().addDebugLog("播放器销毁");
        release();
    }

    /**
     * Empty hook run after each completed seek; being public and not final, a subclass may
     * override it.
     */
    public void onSeekSettled() {}

    public void notifyPlayingTime() {
        for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
            // Both arguments are the duration in seconds, so listeners see the position at the
            // end.
            listener.onPlayingTimeChange(player.getDuration() / 1000, player.getDuration() / 1000);
        }
    }

    /**
     * Empties every listener list and the token listener; release calls it after detaching the
     * player callbacks.
     */
    public void clearListeners() {
        tokenInvalidListener = null;
        errorListeners.clear();
        lagListeners.clear();
        playingTimeListeners.clear();
        bufferedUpdateListeners.clear();
        bufferingListeners.clear();
        seekCompleteListeners.clear();
        firstFrameListeners.clear();
        statusChangeListeners.clear();
        videoTypeChangeListeners.clear();
    }

    /**
     * Entry for online playback by id. The id and tokens are stored for later retries, and the
     * async info request ends in playContentVideo. needLog is passed through to the loader;
     * prepareDataSource passes false.
     */
    public final void setupOnlineVideo(long videoId, String token, @Deprecated String secondaryToken, boolean needLog) {
        AliYunLogHelper.getInstance().addDebugLog("在线播放视频 setupOnlineVideoWithId"
                + " videoId=" + videoId);
        resetPlaybackState();
        dataSourceHelper.setRuntimeVideoId(videoId);
        AliYunLogHelper.getInstance().setVideoId(String.valueOf(videoId)).setLiveType(1);
        this.token = token;
        this.secondaryToken = secondaryToken;
        this.videoId = videoId;
        requestVideoInfo(videoId, token, secondaryToken, needLog);
    }

    @Override
    public void setUserInfo(String userNumber, String realName) {
        // Only the real name is kept locally, as the user id for log uploads; both values go to
        // logging and statistics.
        this.userInfo = realName;
        AliYunLogHelper.getInstance().setUserInfo(userNumber, realName);
        statisticsReporter.setUserInfo(userNumber, realName);
    }

    @Override
    public void setUserGroup(int group) {
        statisticsReporter.setUserGroup(group);
    }

    @Override
    public void bindPlayerView(BJYPlayerView playerView) {
        this.playerView = playerView;
        playerView.setVideoPlayer(player);
    }


    @Override
    public void setupLocalVideoWithDownloadModel(DownloadModel downloadModel) {
        AliYunLogHelper.getInstance().addDebugLog("离线播放视频 setupLocalVideoWithDownloadModel "
                + downloadModel.toString());
        resetPlaybackState();
        VideoItem videoItem = dataSourceHelper.makeVideoItem(downloadModel);
        statisticsReporter.onVideoInit(dataSourceHelper.getVideoUri(), videoItem, downloadModel.definition,
                "", downloadModel.totalLength);
        playContentVideo();
    }

    @Override
    public void setupOnlineVideoWithId(long id, String token) {
        LPLogger.d("setupOnlineVideoWithId play offset : " + startOffset);
        setupOnlineVideoWithId(id, token, "");
    }

    @Override
    public void setupOnlineVideoWithId(long id, String token, @Deprecated String secondaryToken) {
        setupOnlineVideo(id, token, secondaryToken, true);
    }

    @Override
    public void setupOnlineVideoWithVideoItem(VideoItem videoItem) {
        resetPlaybackState();
        dataSourceHelper.setVideoItem(videoItem);
        dataSourceHelper.makeOnlineVideoItem();
        // 获得点播地址后刷新 StatisticsReporter
        statisticsReporter.onVideoInit(dataSourceHelper.getVideoUri(), videoItem,
                dataSourceHelper.getSelectedDefinition(), dataSourceHelper.getVideoCDN(),
                dataSourceHelper.getPlayItem() == null ? 0 : dataSourceHelper.getPlayItem().size);
        playContentVideo();
    }

    @Override
    public void play() {
        if (breakPointStore != null && getVideoInfo() != null) {
            play(breakPointStore.getBreakPoint(getVideoInfo().getVideoId()));
        } else {
            play(startOffset);
        }
    }

    @Override
    public void play(int offset) {
        LPLogger.d("play offset : " + offset);
        if (dataSourceHelper.getVideoItem() == null) {
            LPLogger.e("videoItem == null. 视频未初始化");
            return;
        }
        saveBreakPoint(true);
        startOffset = offset;
        switch (getPlayerStatus()) {
            case STATE_PREPARED:
                // A prepared player is started at the offset and also seeked when the offset is
                // positive; a running player only seeks; any other state just starts at the
                // offset.
                LPLogger.d("STATE_PREPARED start : " + offset);
                player.start(offset * 1000);
                if (offset > 0) {
                    seek(offset);
                }
                break;
            case STATE_STARTED:
                LPLogger.d("STATE_STARTED start : " + offset);
                seek(offset);
                break;
            default:
                LPLogger.d("default start : " + offset);
                player.start(offset * 1000);
                break;

        }
        if (dataSourceHelper != null && player != null) {
            // Switches the player to audio-only mode when the selected definition is Audio, and
            // back otherwise.
            player.setAudioPlay(dataSourceHelper.getSelectedDefinition() == VideoDefinition.Audio);
        }
        setKeepScreenOn(true);
    }

    @Override
    public void pause() {
        pausePlayer();
        saveBreakPoint(true);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Pauses without saving a break point; onPause uses it directly.
     */
    public final void pausePlayer() {
        LPLogger.v("pause");
        player.pause();
        setKeepScreenOn(false);
    }

    @Override
    public void stop() {
        LPLogger.d("stop");
        player.stop();
        setKeepScreenOn(false);
    }

    @Override
    public void seek(int position) {
        if (getPlayerStatus() == PlayerStatus.STATE_IDLE
                || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
            startOffset = position;
            player.start(position * 1000);
        } else {
            seekStartPosition = getCurrentPosition();
            statisticsReporter.needReportSeek();
            player.seekTo(position * 1000);
        }
    }

    @Override
    public void setPlayRate(float rate) {
        LPLogger.d("setPlayRate : " + rate);
        // Rates outside 0.5 to 2 are ignored without error, and playRate keeps its old value.
        if (rate < 0.5 || rate > 2) {
            return;
        }
        player.setSpeed(rate);
        playRate = rate;
        // The tick period follows the speed, truncated to whole milliseconds: rate 1.5 gives 666
        // ms, rate 0.5 gives 2000 ms.
        positionTimer.setDelayMillis((int) (1000 / rate));
    }

    @Override
    public boolean changeDefinition(VideoDefinition newDefinition) {
        LPLogger.d("changeDefinition : " + newDefinition);
        if (newDefinition == dataSourceHelper.getSelectedDefinition()) {
            return false;
        }
        if (!dataSourceHelper.hasDefinition(newDefinition) && dataSourceHelper.isOnlineVideo()) {
            return false;
        }

        dataSourceHelper.changeSelectedDefinition(newDefinition);
        // 切换清晰度时需要刷新 StatisticsReporter
        statisticsReporter.onVideoDefinitionChange(newDefinition.getType(),
                dataSourceHelper.getPlayItem() == null ? 0 : dataSourceHelper.getPlayItem().size);
        startOffset = getCurrentPosition();
        resetPlaybackState();
        prepareDataSource();
        play();

        return true;
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> iterable) {
        dataSourceHelper.setPreferredDefinitions(iterable);
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        // Reports IDLE once release has nulled the player.
        return player == null ? PlayerStatus.STATE_IDLE : player.getPlayerState();
    }

    @Override
    public void release() {
        // Destroys the loader instance that PlayerDataLoader.getInstance returns for this context,
        // the same call the constructor used.
        PlayerDataLoader.getInstance(context).destroy();
        videoItemSubject.onComplete();
        keyFrameSubject.onComplete();
        if (dataLoader != null) {
            dataLoader = null;
        }
        if (breakPointStore != null) {
            breakPointStore.release();
            breakPointStore = null;
        }
        if (dataSourceHelper != null) {
            dataSourceHelper.release();
            dataSourceHelper = null;
        }

        if (player != null) {
            player.stop();
            player.destroy();
            player = null;
        }
        if (subtitleEngine != null) {
            subtitleEngine.release();
            subtitleEngine = null;
        }

        cubChangeListener = null;

        RxUtils.dispose(loadVideoInfoDisposable);
        RxUtils.dispose(ijkLogDisposable);
        RxUtils.dispose(quizListDisposable);
        RxUtils.dispose(quizAnswerDisposable);
        RxUtils.dispose(keyFrameDisposable);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Logging teardown runs only when a view was bound.
        if (playerView != null) {
            AliYunLogHelper.getInstance().onDestroy();
        }
        playerView = null;
        detachListeners();
        clearListeners();
        if (statisticsReporter != null) {
            statisticsReporter.release();
            statisticsReporter = null;
        }
    }

    @Override
    public void rePlay() {
        if (!isPlayLocalVideo()) {
            if (dataSourceHelper.getVideoItem() != null) {
                setupOnlineVideoWithVideoItem(dataSourceHelper.getVideoItem());
            } else if (!TextUtils.isEmpty(token)) {
                setupOnlineVideoWithId(dataSourceHelper.getRuntimeVideoInfo().getVideoId(), token);
            }
        } else {
            play();
        }
    }

    @Override
    public VideoType getVideoType() {
        return videoType;
    }

    @Nullable
    @Override
    public BJYVideoInfo getVideoInfo() {
        // Null after release.
        return dataSourceHelper == null ? null : dataSourceHelper.getRuntimeVideoInfo();
    }

    @Override
    public boolean isPlayLocalVideo() {
        // Reports false, meaning online, after release.
        return dataSourceHelper == null ? false : !dataSourceHelper.isOnlineVideo();
    }

    @Override
    public MediaPlayerDebugInfo getMediaPlayerDebugInfo() {
        return player == null ? new MediaPlayerDebugInfo() : new MediaPlayerDebugInfo(this.player);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }

    @Override
    public void addCubChangeListener(OnCubChangeListener changeListener) {
        cubChangeListener = changeListener;
    }

    @Override
    public void toggleSubtitleEngine(boolean pause) {
        if (subtitleEngine != null) {
            subtitleEngine.setPaused(pause);
        }
    }

    @Override
    public void changeSubtitlePath(String url) {
        List<SubtitleItem> subtitleItems = dataSourceHelper.getVideoItem().subtitleItems;
        if (!VideoPlayerUtils.isEmptyList(subtitleItems)) {
            for (SubtitleItem subtitleItem : subtitleItems) {
                subtitleItem.isDefault = subtitleItem.url.equals(url);
            }
        }
        if (subtitleEngine != null) {
            subtitleEngine.setSubtitleUrl(url);
        }
    }

    @Override
    public void changeSubtitlePath(String url, String urlEn) {
        List<SubtitleItem> subtitleItems = dataSourceHelper.getVideoItem().subtitleItems;
        if (!VideoPlayerUtils.isEmptyList(subtitleItems)) {
            for (SubtitleItem subtitleItem : subtitleItems) {
                // With no English URL it matches on url, otherwise on zhUrl, mirroring how
                // playContentVideo chooses between setSubtitleUrl and setSubtitleUrls.
                if (TextUtils.isEmpty(urlEn)) {
                    subtitleItem.isDefault = TextUtils.equals(subtitleItem.url, url);
                } else {
                    subtitleItem.isDefault = TextUtils.equals(subtitleItem.zhUrl, url);
                }
            }
        }
        if (subtitleEngine != null) {
            subtitleEngine.setSubtitleUrls(url, urlEn);
        }
    }

    @Override
    public boolean isEnablePreventScreenCapture() {
        // False when the partner config is absent; it expects a VideoItem to be loaded.
        if (dataSourceHelper.getVideoItem().partnerConfig != null) {
            return dataSourceHelper.getVideoItem().partnerConfig.enablePreventScreenCapture;
        }
        return false;
    }

    @Override
    public LPHorseLamp getHorseLamp() {
        return dataSourceHelper == null ? null : dataSourceHelper.getHorseLamp();
    }

    @Override
    public void supportBackgroundAudio(boolean support) {
        backgroundAudioEnabled = support;
    }

    @Override
    public boolean getSupportBackgroundAudio() {
        return backgroundAudioEnabled;
    }

    @Override
    public void supportLooping(boolean isLooping) {
        LPLogger.d("set support looping : " + isLooping);
        // Touches the player only when the value differs; the stored flag is what
        // applyPlayerSettings reapplies after a reset.
        if (isLooping != player.isLooping()) {
            player.setLooping(isLooping);
        }
        looping = isLooping;
    }

    @Override
    public boolean getSupportLooping() {
        return looping;
    }

    @Override
    public void enableBreakPointMemory(Context context) {
        LPLogger.d("enable break point memory");
        // Creates the store once; later calls keep the first store and ignore the new context.
        if (breakPointStore == null) {
            breakPointStore = new BreakPointStore(context);
        }
    }

    @Override
    public int getBreakPoint() {
        // Returns 0 when memory is disabled or no video info is available.
        if (breakPointStore == null) {
            return 0;
        }
        BJYVideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return 0;
        }
        return breakPointStore.getBreakPoint(videoInfo.getVideoId());
    }

    @Override
    public void setOnTokenInvalidListener(OnTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusChangeListeners.add(listener);
    }

    @Override
    public void removeOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusChangeListeners.remove(listener);
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        playingTimeListeners.add(listener);
    }

    @Override
    public void removeOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        playingTimeListeners.remove(listener);
    }

    @Override
    public void addOnBufferUpdateListener(OnBufferedUpdateListener listener) {
        bufferedUpdateListeners.add(listener);
    }

    @Override
    public void removeOnBufferUpdateListener(OnBufferedUpdateListener listener) {
        bufferedUpdateListeners.remove(listener);
    }

    @Override
    public void addOnBufferingListener(OnBufferingListener listener) {
        bufferingListeners.add(listener);
    }

    @Override
    public void removeOnBufferingListener(OnBufferingListener listener) {
        bufferingListeners.remove(listener);
    }

    @Override
    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListeners.add(listener);
    }

    @Override
    public void removeOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListeners.remove(listener);
    }

    @Override
    public void addOnFirstFrameListener(OnFirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    @Override
    public void removeOnFirstFrameListener(OnFirstFrameListener listener) {
        firstFrameListeners.remove(listener);
    }

    @Override
    public void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener) {

    }

    @Override
    public void addOnVideoTypeChangeListener(OnVideoTypeChangeListener listener) {
        videoTypeChangeListeners.add(listener);
    }

    @Override
    public void removeOnVideoTypeChangeListener(OnVideoTypeChangeListener listener) {
        videoTypeChangeListeners.remove(listener);
    }

    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void removeOnPlayerErrorListener(OnPlayerErrorListener listener) {
        errorListeners.remove(listener);
    }

    @Override
    public void addOnPlayerLagListener(OnPlayerErrorListener listener) {
        lagListeners.add(listener);
    }

    @Override
    public void removeOnPlayerLagListener(OnPlayerErrorListener listener) {
        lagListeners.remove(listener);
    }

    @Override
    public int getCurrentPosition() {
        // Milliseconds are truncated to whole seconds, so 1999 ms reads as 1.
        return player != null ? (int) (player.getCurrentPosition() / 1000) : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? (int) (player.getDuration() / 1000) : 0;
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public float getPlayRate() {
        return playRate;
    }

    @Override
    public int getVideoMemoryPoint() {
        BJYVideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return 0;
        }
        long videoId = videoInfo.getVideoId();
        if (breakPointStore == null) {
            BreakPointStore store = new BreakPointStore(context);
            int memoryPoint = store.getBreakPoint(videoId);
            store.release();
            return memoryPoint;
        } else {
            return breakPointStore.getBreakPoint(videoId);
        }
    }

    @Override
    public void getVideoQuizList(String token, String roomId, String userInfo, final OnVideoQuizListUpdateListener listener) {
        RxUtils.dispose(quizListDisposable);
        quizListDisposable = dataLoader.getVideoQuizList(token, roomId, userInfo)
                .subscribe(videoQuizModel -> {
                    if (videoQuizModel != null && videoQuizModel.list != null && !videoQuizModel.list.isEmpty()) {
                        List<VideoQuizListModel.VideoQuizModel> list = videoQuizModel.list;
                        Iterator<VideoQuizListModel.VideoQuizModel> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            if (!iterator.next().isPopup) {
                                //删除「是否在视频中位置显示」为「否」的题目
                                iterator.remove();
                            }
                        }
                        listener.init(list);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    @Override
    public void sendVideoQuizAnswer(VideoQuizAnswerModel model) {
        // Cancels an unfinished earlier submission before sending; the result is only logged.
        RxUtils.dispose(quizAnswerDisposable);
        quizAnswerDisposable = dataLoader.saveVideoQuizAnswer(model)
                .subscribe(s -> {
                    LPLogger.d("sendVideoQuizAnswer: " + s);
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    @Override
    public Observable<VideoItem> getLoadVideoInfoObservable() {
        return videoItemSubject;
    }

    @Override
    public Observable<KeyFrameModel> getObservableOfRequestKeyFrameModel(String token) {
        RxUtils.dispose(keyFrameDisposable);
        keyFrameDisposable = dataLoader.getVideoKeyFrameInformation(token)
                .subscribe(keyFrameSubject::onNext, throwable -> {
                    throwable.printStackTrace();
                });
        return keyFrameSubject;
    }

    @Override
    public boolean isEnableVideoComment() {
        return dataSourceHelper == null ? false : dataSourceHelper.canCommentVideo();
    }

    @Override
    public boolean subtitleDefaultEnabled() {
        return dataSourceHelper == null ? false : dataSourceHelper.getVideoItem().partnerConfig.subtitleDefaultEnable;
    }

    @Override
    public boolean isMarkStyleLandscape() {
        return dataSourceHelper == null ? false : dataSourceHelper.getVideoItem().partnerConfig.isMarkStyleLandscape;
    }

    @Override
    public int getCDNCount() {
        return isPlayLocalVideo() ? 0 : dataSourceHelper.getPlayItem().cdnList.length;
    }

    @Override
    public void setCDNIndex(int index) {
        if (dataSourceHelper.switchCDN(index)) {
            LPLogger.e("BJYVideoPlayerImpl", "switchCDN=" + dataSourceHelper.getVideoUri());
            resetPlaybackState();
            //获得点播地址后刷新 StatisticsReporter
            statisticsReporter.onCDNChange(dataSourceHelper.getVideoUri(), dataSourceHelper.getVideoCDN());
            dataSourceHelper.getObservableOfCDNCountChange().onNext(dataSourceHelper.getCdnIndex());
            mainHandler.postDelayed(() -> playContentVideo(), 1000);
        }
    }

    @Override
    public int getCDNIndex() {
        return isPlayLocalVideo() ? 0 : dataSourceHelper.getCdnIndex();
    }

    @Override
    public Observable<Integer> getObservableOfCDNCountChange() {
        return dataSourceHelper.getObservableOfCDNCountChange();
    }

    /**
     * Never saves during a start or end clip, or for ids of 0 or less; force is passed through to
     * the store.
     */
    public void saveBreakPoint(boolean force) {
        if (videoType == VideoType.StartVideo || videoType == VideoType.EndVideo) {
            return;
        }
        if (breakPointStore != null && getVideoInfo() != null && getVideoInfo().getVideoId() > 0) {
            breakPointStore.saveBreakPoint(getVideoInfo().getVideoId(),
                    getCurrentPosition(), getDuration(), force);
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        // Only an Activity context has a window to flag; for any other context the call does
        // nothing. Without a bound view it throws.
        if (playerView != null) {
            if (playerView.getContext() instanceof Activity) {
                Activity activity = (Activity) playerView.getContext();
                if (keepScreenOn) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } else {
            throw new IllegalStateException("playerView is null, call bindPlayerView first!");
        }
    }

    // last position seen by the playback counter, in seconds
    public int getLastPosition() {
        return currentPositionSec;
    }

    /**
     * Requests video info with logging on; the 403 path and the token refresh callback use it.
     */
    public final void startOnlineRequest(long videoId, String token, String secondaryToken) {
        requestVideoInfo(videoId, token, secondaryToken, true);
    }

    /**
     * Cancels any pending info request, then on success emits the item, loads it into the helper,
     * merges partner config, reports it, sets log config, reports SDK info and starts playback
     * through playContentVideo.
     */
    public final void requestVideoInfo(long videoId, String token, String secondaryToken, boolean needLog) {
        RxUtils.dispose(loadVideoInfoDisposable);
        loadVideoInfoDisposable = dataLoader.getLoadVideoInfoObservable(videoId, token, secondaryToken, needLog)
                .subscribe(videoItem -> {
                    videoItemSubject.onNext(videoItem);
                    dataSourceHelper.setVideoItem(videoItem);
                    dataSourceHelper.makeOnlineVideoItem();
                    if (videoItem.partnerConfig != null) {
                        videoItem.partnerConfig.mergeConfig();
                    }
                    //获得点播地址后刷新 StatisticsReporter
                    statisticsReporter.onVideoInit(dataSourceHelper.getVideoUri(), videoItem, dataSourceHelper.getSelectedDefinition(),
                            dataSourceHelper.getVideoCDN(), dataSourceHelper.getPlayItem() == null ? 0 : dataSourceHelper.getPlayItem().size);
                    //设置日志地址和日志等级
                    if (videoItem.partnerConfig != null) {
                        AliYunLogHelper.getInstance()
                                .setConfig(videoItem.partnerConfig.getStringConfig("dashboard_log_upload_url"),
                                        videoItem.partnerConfig.getIntConfig("ali_log_level"));
                    }
                    AliYunLogHelper.getInstance().addDebugLog("加载完成，准备播放 url=" + dataSourceHelper.getVideoUri());
                    if (videoItem.partnerConfig != null) {
                        reportSdkInfo(videoItem);
                    }
                    playContentVideo();
                }, throwable -> {
                    LPLogger.d("load video item fail: " + throwable.getMessage());
                    AliYunLogHelper.getInstance().addErrorLog("请求视频信息失败: " + throwable.getMessage());
                    LPError lpError = PBUtils.convertException(throwable);
                    int errorCode = lpError.getCode();
                    // Codes 5101 to 5103 mean an invalid token; with a token listener set, the
                    // listener's new token triggers a new request instead of an error.
                    if (errorCode >= 5101 && errorCode <= 5103) {
                        if (tokenInvalidListener == null) {
                            dispatchError(errorCode, getErrorMessage(errorCode));
                        } else {
                            tokenInvalidListener.onTokenInvalid(dataSourceHelper.getRuntimeVideoInfo().getVideoId(),
                                    newToken -> startOnlineRequest(videoId, newToken, secondaryToken));
                        }
                    } else {
                        dispatchError(errorCode, getErrorMessage(errorCode));
                    }
                });
    }

    /**
     * Swallows the two lag codes, which lagListeners already received, and sends every other code
     * to all error listeners.
     */
    public final void dispatchError(int code, String msg) {
        switch (code) {
            // lag events go to the lag listeners only
            case -88020:
            case -88021:
                break;
            default:
                for (OnPlayerErrorListener listener : errorListeners) {
                    listener.onError(new LPError(code, msg));
                }
                break;
        }
    }

    public final String getErrorMessage(int code) {
        // Each message prefers a non-empty SDK-level override and otherwise falls back to a
        // built-in text; codes not listed get the default message.
        String errorMsg;
        switch (code) {
            case -10000:
                errorMsg = TextUtils.isEmpty(BJYPlayerSDK.bjyUnknownError) ? "网络错误，请重试" : BJYPlayerSDK.bjyUnknownError;
                break;
            case 5101:
            case 5102:
            case 5103:
                errorMsg = TextUtils.isEmpty(BJYPlayerSDK.bjyTokenInvalidError) ? "token 失效" : BJYPlayerSDK.bjyTokenInvalidError;
                break;
            case -88019:
                errorMsg = TextUtils.isEmpty(BJYPlayerSDK.bjyVideoUrlError) ? "播放地址失效" : BJYPlayerSDK.bjyVideoUrlError;
                break;
            case -10003:
                errorMsg = TextUtils.isEmpty(BJYPlayerSDK.bjyVideoUnknownError) ? "播放异常，请重试" : BJYPlayerSDK.bjyVideoUnknownError;
                break;
            case 10080:
            case 10081:
                errorMsg = TextUtils.isEmpty(BJYPlayerSDK.bjyVideoPlayError) ? "播放错误" : BJYPlayerSDK.bjyVideoPlayError;
                break;
            default:
                errorMsg = TextUtils.isEmpty(BJYPlayerSDK.bjyDefaultError) ? "网络请求错误，请重试" : BJYPlayerSDK.bjyDefaultError;
                break;
        }
        return errorMsg;
    }

    public final void reportSdkInfo(VideoItem videoItem) {
        // Reports SDK name and build, partner and video ids to the partner's reportSDKUrl with
        // "/sdkreport" appended; the caller ensures partnerConfig is not null.
        PBSDKReportModel BJYPlayerModel = new PBSDKReportModel(context);
        BJYPlayerModel.sdkName = "BJVideoPlayerCore";
        BJYPlayerModel.sdkVersion = "4.32.1";
        BJYPlayerModel.appBuildVersion = "release-" + BJYPlayerModel.appVersion;
        BJYPlayerModel.partnerId = String.valueOf(videoItem.videoInfo.partnerId);
        BJYPlayerModel.videoId = String.valueOf(videoItem.videoId);
        SDKReporter.getInstance().reportSdkVersion(videoItem.partnerConfig.reportSDKUrl + "/sdkreport", BJYPlayerModel);
    }

}
