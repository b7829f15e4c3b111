/*
 * Wraps an IjkVideoPlayer behind the IBJYVideoPlayer API and passes its raw status, event and
 * error callbacks on to lists of registered listeners. Online playback runs
 * setupOnlineVideoWithId, then loadVideoInfo (an async fetch through PlayerDataLoader), then
 * VideoDataSourceHelper, then loadAndPlay, which calls prepareDataSource and play; local playback
 * builds its item from a DownloadModel and goes straight to loadAndPlay. A CounterTimer ticks
 * counterListener, which reports position and buffer and saves progress to an optional
 * PlayProgressStore. The pending seek fields, shared by the event listener and the tick, decide
 * when ticks are held back. Some errors trigger a video-info reload, a retry or a CDN switch
 * before listeners hear of them, and release tears everything down.
 */
package com.baijiayun.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.constant.MediaPlayerDebugInfo;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.videoplayer.bean.LPHorseLamp;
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
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * As a DefaultLifecycleObserver, pauses and resumes playback in onPause/onResume when background
 * audio is off, and releases everything in onDestroy. State lives in public fields that the
 * anonymous listeners below read and write through BJYVideoPlayerImpl.this.
 */
class BJYVideoPlayerImpl implements IBJYVideoPlayer, DefaultLifecycleObserver {
    /**
     * Each network subscription is kept so that a repeat request disposes the previous one and
     * release disposes them all.
     */
    public Disposable quizAnswerDisposable;
    public Disposable quizListDisposable;
    public Context context;
    /**
     * Ticks into counterListener every 1000 ms at first, then every 1000/rate ms after
     * setPlayRate.
     */
    public CounterTimer counter;
    public PlayerDataLoader dataLoader;
    public VideoDataSourceHelper dataSourceHelper;
    public Disposable keyFrameDisposable;
    public Disposable loadVideoDisposable;
    /**
     * Main-looper handler whose only posted task is the delayed CDN retry; its queue is cleared on
     * each -88011 error and in release.
     */
    public Handler mainHandler;
    public IPlayer player;
    /**
     * Null until enableBreakPointMemory is called; while present, play() resumes from the saved
     * position and saveProgress writes to it.
     */
    public PlayProgressStore playProgressStore;
    public BJYPlayerView playerView;
    public SubtitleController subtitleController;
    public Disposable uploadLogDisposable;
    public OnCubChangeListener cubChangeListener;
    public OnTokenInvalidListener tokenInvalidListener;
    /**
     * Kept from the last setupOnlineVideoInternal call so the 403 reload and the ev2 fallback in
     * prepareDataSource can refetch without the caller.
     */
    public String token;
    public String token2;
    public long onlineVideoId;
    /**
     * Number of consecutive ticks withheld from playing-time listeners; reset to 0 whenever a tick
     * is reported.
     */
    public int skippedTickCount;
    public PlayerStatisticsReporter statisticsReporter;
    public CopyOnWriteArrayList<OnPlayerErrorListener> playerErrorListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnPlayerStatusChangeListener> playerStatusListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnPlayingTimeChangeListener> playingTimeListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnBufferedUpdateListener> bufferedUpdateListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnBufferingListener> bufferingListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<OnFirstFrameListener> firstFrameListeners = new CopyOnWriteArrayList<>();
    public String userId = "";
    /**
     * When true (the default), onPause and onResume leave playback alone.
     */
    public boolean supportBackgroundAudio = true;
    public boolean wasPlayingBeforePause = false;
    public boolean supportLooping = false;
    /**
     * Set by resetPlaybackState; the next STATE_STARTED reapplies looping and speed to the player
     * and then clears it.
     */
    public boolean pendingPlayerSetup = false;
    public float playRate = 1.0f;
    /**
     * Start point in seconds, used when no saved progress applies; updated by play, by a seek
     * before preparation, by a definition change and on errors.
     */
    public int playOffset = 0;
    public int lastSeekPosition = 0;
    /**
     * Seek targets in seconds, -1 when unset; filled from player events -99013 and -99005, and
     * cleared by a reported tick, by event -99016 and by resetPlaybackState.
     */
    public int pendingStartPosition = -1;
    public int pendingEndPosition = -1;
    /**
     * Last position a tick accepted, so an error can resume from it through playOffset.
     */
    public int currentPositionSeconds = 0;
    /**
     * BehaviorSubjects replay their latest value, so late subscribers still get the last VideoItem
     * or KeyFrameModel; release completes both.
     */
    public final BehaviorSubject<VideoItem> loadVideoInfoSubject = BehaviorSubject.create();
    public final BehaviorSubject<KeyFrameModel> keyFrameSubject = BehaviorSubject.create();
    public OnCounterListener counterListener = new OnCounterListener() {
        @Override
        public void onCounterUpdated() {
            // The getters return whole seconds, since they divide the player's milliseconds by
            // 1000, so all comparisons here are in seconds.
            int position = BJYVideoPlayerImpl.this.getCurrentPosition();
            int duration = BJYVideoPlayerImpl.this.getDuration();
            int percentage = BJYVideoPlayerImpl.this.getBufferPercentage();
            // Nothing is reported until a duration is known, for example while the duration is
            // still 0 before preparation.
            if (duration <= 0 || position < 0) {
                return;
            }
            BJYVideoPlayerImpl.this.currentPositionSeconds = position;
            // skip up to a few ticks while the position has not yet caught up with a pending seek
            if (BJYVideoPlayerImpl.this.skippedTickCount <= 5 && (position <= BJYVideoPlayerImpl.this.pendingStartPosition || (BJYVideoPlayerImpl.this.pendingEndPosition >= 0 && Math.abs(position - BJYVideoPlayerImpl.this.pendingEndPosition) > 2))) {
                // skippedTickCount climbs through 0..5, so at most six ticks in a row are swallowed
                // before a report is forced. For example, with pendingEndPosition 120, position
                // 117 is skipped (off by 3), while 118 is reported (off by 2).
                BJYVideoPlayerImpl.this.skippedTickCount++;
            } else {
                // On a reported tick every non-negative marker is reset to -1, so the next seek
                // opens a fresh skip window.
                if (BJYVideoPlayerImpl.this.pendingStartPosition >= 0 || position == duration) {
                    BJYVideoPlayerImpl.this.pendingStartPosition = -1;
                }
                if (BJYVideoPlayerImpl.this.pendingEndPosition >= 0 || position == duration) {
                    BJYVideoPlayerImpl.this.pendingEndPosition = -1;
                }
                for (OnPlayingTimeChangeListener listener : BJYVideoPlayerImpl.this.playingTimeListeners) {
                    listener.onPlayingTimeChange(position, duration);
                }
                BJYVideoPlayerImpl.this.skippedTickCount = 0;
            }
            // Buffer percentage goes out on every tick, including ticks that were held back from
            // the playing-time listeners.
            for (OnBufferedUpdateListener listener2 : BJYVideoPlayerImpl.this.bufferedUpdateListeners) {
                listener2.onBufferedPercentageChange(percentage);
            }
            // Progress is saved lazily (isImmediately false), and only while the status is
            // STATE_STARTED.
            if (BJYVideoPlayerImpl.this.getPlayerStatus() == PlayerStatus.STATE_STARTED) {
                BJYVideoPlayerImpl.this.saveProgress(false);
            }
        }
    };
    public OnPlayerStatusChangeListener playerStatusListener = new OnPlayerStatusChangeListener() {
        @Override
        public void onStatusChange(PlayerStatus status) {
            // The statistics reporter sees each status before the public listeners do.
            BJYVideoPlayerImpl.this.statisticsReporter.onStatusChange(status);
            // Reapplying looping and speed here carries the values chosen before a reload or
            // source change into the new playback.
            if (BJYVideoPlayerImpl.this.pendingPlayerSetup && status == PlayerStatus.STATE_STARTED) {
                BJYVideoPlayerImpl.this.pendingPlayerSetup = false;
                BJYVideoPlayerImpl.this.applyLoopingAndSpeed();
            }
            for (OnPlayerStatusChangeListener listener : BJYVideoPlayerImpl.this.playerStatusListeners) {
                listener.onStatusChange(status);
            }
        }
    };
    public OnErrorEventListener errorEventListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int eventCode, final Bundle bundle) {
            LPLogger.e("BJYVideoPlayerImpl", "onError : code = " + eventCode + ", Message = " + (bundle == null ? "no message" : bundle.toString()));
            BJYVideoPlayerImpl.this.counter.onPlayerEvent(eventCode, bundle);
            BJYVideoPlayerImpl.this.statisticsReporter.onPlayEvent(eventCode, bundle);
            // Only event -88011 goes through the recovery branches below; any other code is passed
            // straight to listeners with the bundle text as the message.
            if (eventCode == -88011) {
                // Remembers the last ticked position so that a retry resumes there instead of at
                // 0.
                BJYVideoPlayerImpl.this.playOffset = BJYVideoPlayerImpl.this.currentPositionSeconds;
                // Drops any pending delayed CDN retry, so at most one retry is queued at a time.
                BJYVideoPlayerImpl.this.mainHandler.removeCallbacksAndMessages(null);
                // With no bundle the code becomes Integer.MAX_VALUE, which matches none of the
                // named codes and falls through to the CDN check.
                int errorCode = bundle != null ? bundle.getInt("int_arg1") : Integer.MAX_VALUE;
                if (errorCode == -10002) {
                    // http error: reload the video info when the play address has expired
                    int httpCode = bundle.getInt("int_arg2", 0);
                    // For 403, the info is refetched with the stored tokens and playOffset becomes
                    // the current position; play() is called again only if the player was started.
                    if (httpCode == 403) {
                        long videoId = BJYVideoPlayerImpl.this.dataSourceHelper.getRuntimeVideoInfo().getVideoId();
                        PlayerStatus status = BJYVideoPlayerImpl.this.getPlayerStatus();
                        BJYVideoPlayerImpl.this.playOffset = BJYVideoPlayerImpl.this.getCurrentPosition();
                        BJYVideoPlayerImpl.this.loadOnlineVideo(videoId, BJYVideoPlayerImpl.this.token, BJYVideoPlayerImpl.this.token2);
                        if (status == PlayerStatus.STATE_STARTED) {
                            BJYVideoPlayerImpl.this.play();
                        }
                    } else if (httpCode == -5) {
                        BJYVideoPlayerImpl.this.loadAndPlay();
                    } else {
                        // Any other HTTP code goes to listeners with the -88019 message text.
                        BJYVideoPlayerImpl.this.notifyPlayerError(httpCode, BJYVideoPlayerImpl.this.getErrorMessage(-88019));
                    }
                    AliYunLogHelper.getInstance().addErrorLog("播放器报错，http error " + httpCode);
                } else if (errorCode == -10001) {
                    BJYVideoPlayerImpl.this.loadAndPlay();
                } else if (!BJYVideoPlayerImpl.this.dataSourceHelper.switchCDN()) {
                    String videoUri = BJYVideoPlayerImpl.this.dataSourceHelper.getVideoUri();
                    if (errorCode == -10000) {
                        // A -10000 on a URI that begins with "/", a path rather than a URL with a
                        // scheme, is reported as -10003, which carries a different message.
                        if (!TextUtils.isEmpty(videoUri) && videoUri.startsWith("/")) {
                            errorCode = -10003;
                        }
                        // The log upload runs for every -10000, whichever code it is then reported
                        // under.
                        uploadIjkLog();
                    }
                    BJYVideoPlayerImpl.this.notifyPlayerError(errorCode, BJYVideoPlayerImpl.this.getErrorMessage(errorCode));
                    LPLogger.e("BJYVideoPlayerImpl", "showError " + eventCode + ", msg=" + BJYVideoPlayerImpl.this.getErrorMessage(errorCode));
                    AliYunLogHelper.getInstance().addErrorLog("播放器报错, errorCode=" + eventCode + ", msg=" + BJYVideoPlayerImpl.this.getErrorMessage(errorCode) + ", 播放地址=" + videoUri + ", 网络类型=" + NetUtils.getSpecificNet(BJYVideoPlayerImpl.this.context));
                } else {
                    // another CDN is available: retry playback on it after a short delay
                    LPLogger.e("BJYVideoPlayerImpl", "switchCDN=" + BJYVideoPlayerImpl.this.dataSourceHelper.getVideoUri());
                    // Clears the seek markers and arms pendingPlayerSetup, so looping and speed
                    // survive the restart.
                    BJYVideoPlayerImpl.this.resetPlaybackState();
                    BJYVideoPlayerImpl.this.statisticsReporter.onCDNChange(BJYVideoPlayerImpl.this.dataSourceHelper.getVideoUri(), BJYVideoPlayerImpl.this.dataSourceHelper.getVideoCDN());
                    // The retry runs one second later on the main thread; the
                    // removeCallbacksAndMessages calls above and in release cancel it.
                    BJYVideoPlayerImpl.this.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BJYVideoPlayerImpl.this.loadAndPlay();
                        }
                    }, 1000L);
                }
            } else {
                BJYVideoPlayerImpl.this.notifyPlayerError(eventCode, bundle == null ? "no message" : bundle.toString());
                String errMsg = "播放器报错，eventCode=" + eventCode + ", msg=" + (bundle == null ? "no message" : bundle.toString());
                AliYunLogHelper.getInstance().addErrorLog(errMsg);
            }
            // The bundle is emptied after handling, so the counter and the statistics reporter
            // must copy what they need during their calls.
            if (bundle != null) {
                bundle.clear();
            }
        }

        // Uploads the player log for the current video, identifying the user by userId or, when
        // that is empty, by the device UUID. A newer upload disposes the older subscription, and
        // failures are ignored. It returns early when there is no helper or no item.
        public final void uploadIjkLog() {
            if (BJYVideoPlayerImpl.this.dataSourceHelper == null || BJYVideoPlayerImpl.this.dataSourceHelper.getVideoItem() == null) {
                return;
            }
            LPLogger.e("BJYVideoPlayerImpl", "ijk -10000");
            RxUtils.dispose(BJYVideoPlayerImpl.this.uploadLogDisposable);
            String uId = BJYVideoPlayerImpl.this.userId;
            if (TextUtils.isEmpty(BJYVideoPlayerImpl.this.userId)) {
                uId = LPDeviceUuidFactory.getInstance().getDeviceUuid(BJYVideoPlayerImpl.this.context).toString();
            }
            BJYVideoPlayerImpl.this.uploadLogDisposable = BJYVideoPlayerImpl.this.dataLoader.uploadIjkLog(BJYVideoPlayerImpl.this.context, String.valueOf(BJYVideoPlayerImpl.this.dataSourceHelper.getVideoItem().videoInfo.partnerId), uId, String.valueOf(BJYVideoPlayerImpl.this.dataSourceHelper.getVideoItem().videoId)).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    LPLogger.d("BJYVideoPlayerImpl", "upload ijk log success");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                }
            });
        }
    };
    public OnPlayerEventListener playerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            // The counter and the statistics reporter see every event first; the switch then
            // updates the view, the listeners or the seek markers.
            BJYVideoPlayerImpl.this.counter.onPlayerEvent(eventCode, bundle);
            BJYVideoPlayerImpl.this.statisticsReporter.onPlayEvent(eventCode, bundle);
            switch (eventCode) {
                // Binds the render surface and shows the watermark when a view is attached;
                // without a bound view this event has no visible effect.
                case -99018:
                    if (BJYVideoPlayerImpl.this.playerView != null) {
                        BJYVideoPlayerImpl.this.playerView.bindRender();
                        BJYVideoPlayerImpl.this.playerView.showWaterMark(BJYVideoPlayerImpl.this.dataSourceHelper.getWatermark());
                    }
                    break;
                case -99017:
                    // Width, height and the sample aspect ratio numerator and denominator arrive
                    // in int_arg1 to int_arg4.
                    if (bundle != null) {
                        int width = bundle.getInt("int_arg1");
                        int height = bundle.getInt("int_arg2");
                        int sar_num = bundle.getInt("int_arg3");
                        int sar_den = bundle.getInt("int_arg4");
                        if (BJYVideoPlayerImpl.this.playerView != null) {
                            BJYVideoPlayerImpl.this.playerView.onVideoSizeChange(width, height, sar_num, sar_den);
                        }
                    }
                    break;
                case -99016:
                    // Reports the full duration as the position and clears both seek markers.
                    BJYVideoPlayerImpl.this.notifyPlayingTime();
                    BJYVideoPlayerImpl.this.pendingStartPosition = -1;
                    BJYVideoPlayerImpl.this.pendingEndPosition = -1;
                    break;
                case -99015:
                    for (OnFirstFrameListener listener : BJYVideoPlayerImpl.this.firstFrameListeners) {
                        listener.onFirstFrame();
                    }
                    break;
                case -99014:
                    for (OnSeekCompleteListener listener : BJYVideoPlayerImpl.this.seekCompleteListeners) {
                        // Seek-complete listeners receive the position from before the seek
                        // (lastSeekPosition, set in seek) and the position after it.
                        listener.onSeekComplete(BJYVideoPlayerImpl.this.lastSeekPosition, BJYVideoPlayerImpl.this.getCurrentPosition());
                    }
                    BJYVideoPlayerImpl.this.onSeekEnded();
                    // Progress is written immediately after each completed seek.
                    BJYVideoPlayerImpl.this.saveProgress(true);
                    LPLogger.d("seek complete " + BJYVideoPlayerImpl.this.getCurrentPosition());
                    break;
                case -99013:
                    // int_data is in milliseconds and is stored as seconds, for example 95400
                    // becomes 95. An end marker that is already set is moved to the same target.
                    BJYVideoPlayerImpl.this.pendingStartPosition = bundle.getInt("int_data") / 1000;
                    if (BJYVideoPlayerImpl.this.pendingEndPosition != -1) {
                        BJYVideoPlayerImpl.this.pendingEndPosition = BJYVideoPlayerImpl.this.pendingStartPosition;
                    }
                    break;
                case -99011:
                    for (OnBufferingListener listener2 : BJYVideoPlayerImpl.this.bufferingListeners) {
                        listener2.onBufferingEnd();
                    }
                    break;
                case -99010:
                    for (OnBufferingListener listener3 : BJYVideoPlayerImpl.this.bufferingListeners) {
                        listener3.onBufferingStart();
                    }
                    break;
                case -99005:
                    // int_arg1 in milliseconds becomes the end marker in seconds, which arms the
                    // within-2-seconds check in the tick.
                    BJYVideoPlayerImpl.this.pendingEndPosition = bundle.getInt("int_arg1") / 1000;
                    break;
            }
            if (bundle != null) {
                bundle.clear();
            }
        }
    };

    /**
     * Defaults isExternal to false, which selects EmptyStatisticsReporter.
     */
    public BJYVideoPlayerImpl(Context context) {
        this(context, false);
    }

    public BJYVideoPlayerImpl(Context context, boolean isExternal) {
        // The counter must exist before initPlayer, because attachPlayerListeners registers
        // counterListener on it.
        this.dataLoader = PlayerDataLoader.getInstance(context);
        this.dataSourceHelper = new VideoDataSourceHelper();
        this.counter = new CounterTimer(1000);
        initPlayer(context, isExternal);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // createDefaultVideoPlayer() passes no context: the UA is then empty, as in PlayerDataLoader.
        AliYunLogHelper.getInstance().setUserAgent(context == null ? "" : PBUtils.getUAString(context));
    }

    /**
     * Creates the IjkVideoPlayer, wires its status, event and error callbacks, and creates a real
     * PlayerStatsReporter only when isExternal is true.
     */
    public final void initPlayer(Context context, boolean isExternal) {
        this.context = context;
        this.player = new IjkVideoPlayer(context);
        attachPlayerListeners();
        if (isExternal) {
            this.statisticsReporter = new PlayerStatsReporter(context);
        } else {
            this.statisticsReporter = new EmptyStatisticsReporter();
        }
        this.statisticsReporter.setInternalPlayer(this.player);
    }

    public final void attachPlayerListeners() {
        this.counter.setCounterListener(this.counterListener);
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.setOnPlayerStatusChangeListener(this.playerStatusListener);
            this.player.setOnPlayerEventListener(this.playerEventListener);
            this.player.setOnErrorEventListener(this.errorEventListener);
        }
    }

    /**
     * Unhooks this object's callbacks from the counter and, if present, from the player; release
     * uses it.
     */
    public final void detachPlayerListeners() {
        this.counter.setCounterListener((OnCounterListener) null);
        IPlayer iPlayer = this.player;
        if (iPlayer != null) {
            iPlayer.setOnPlayerStatusChangeListener(null);
            this.player.setOnPlayerEventListener(null);
            this.player.setOnErrorEventListener(null);
        }
    }

    /**
     * Hands the current data source to the player and starts it, then rebuilds the subtitle
     * controller from the item's subtitle list.
     */
    public final void loadAndPlay() {
        LPLogger.d("loadDataSourceAndTryToPlay");
        prepareDataSource();
        play();
        // Without a video item there is nothing to set up for subtitles.
        if (this.dataSourceHelper.getVideoItem() == null) {
            return;
        }
        if (this.subtitleController != null) {
            this.subtitleController.release();
        }
        List<SubtitleItem> subtitleItemList = this.dataSourceHelper.getVideoItem().subtitleItems;
        if (!VideoPlayerUtils.isEmptyList(subtitleItemList)) {
            this.subtitleController = new SubtitleController(this);
            this.subtitleController.setCubChangeListener(this.cubChangeListener);
            // Only the first entry marked isDefault is loaded; if none is marked, the controller
            // is created but given no URL.
            Iterator<SubtitleItem> it = subtitleItemList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SubtitleItem sub = it.next();
                if (sub.isDefault) {
                    this.subtitleController.setSubtitleUrl(sub.url);
                    break;
                }
            }
        }
        if (this.dataSourceHelper.isOnlineVideo()) {
            PBSDKReportModel model = new PBSDKReportModel(this.context);
            model.sdkName = "点播";
            model.sdkVersion = "4.8.0-codec";
            model.appBuildVersion = "release-" + model.appVersion;
            model.partnerId = String.valueOf(this.dataSourceHelper.getVideoItem().videoInfo.partnerId);
            model.videoId = String.valueOf(this.dataSourceHelper.getVideoItem().videoId);
        }
    }

    /**
     * Clears seek state, remembers id and tokens for later reloads and retries, then fetches the
     * video info. useEV2 is true from the public API and false from the prepareDataSource()
     * fallback.
     */
    public final void setupOnlineVideoInternal(long id, String token, @Deprecated String token2, boolean useEV2) {
        AliYunLogHelper.getInstance().addDebugLog("在线播放视频 setupOnlineVideoWithId videoId=" + id);
        // Clearing the markers first keeps a seek from the previous video from holding back ticks
        // of the new one.
        resetPlaybackState();
        this.dataSourceHelper.setRuntimeVideoId(id);
        AliYunLogHelper.getInstance().setVideoId(String.valueOf(id)).setLiveType(1);
        this.token = token;
        this.token2 = token2;
        this.onlineVideoId = id;
        loadVideoInfo(id, token, token2, useEV2);
    }

    /**
     * Pauses without saving progress; pause() adds the save, while onPause uses this form
     * directly.
     */
    public final void pausePlayer() {
        LPLogger.v("pause");
        this.player.pause();
        setKeepScreenOn(false);
    }

    /**
     * Each listener gets its own LPError instance with the same code and message.
     */
    public final void notifyPlayerError(int errCode, String errMsg) {
        Iterator<OnPlayerErrorListener> it = this.playerErrorListeners.iterator();
        while (it.hasNext()) {
            it.next().onError(new LPError(errCode, errMsg));
        }
    }

    /**
     * Reload entry used by the 403 path and by the token-refresh callback; it always requests in
     * ev2 mode.
     */
    public final void loadOnlineVideo(long id, String token, String token2) {
        loadVideoInfo(id, token, token2, true);
    }

    /**
     * Only one info request is kept: a new call disposes the previous subscription before
     * subscribing again.
     */
    public final void loadVideoInfo(long id, String token, String token2, boolean useEV2) {
        RxUtils.dispose(this.loadVideoDisposable);
        this.loadVideoDisposable = this.dataLoader.getLoadVideoInfoObservable(id, token, token2, useEV2).subscribe(new Consumer<VideoItem>() {
            @Override
            public void accept(VideoItem videoItem) {
                // Observers of getLoadVideoInfoObservable receive the raw item before the helper
                // builds the data source from it.
                BJYVideoPlayerImpl.this.loadVideoInfoSubject.onNext(videoItem);
                BJYVideoPlayerImpl.this.dataSourceHelper.setVideoItem(videoItem);
                // makeOnlineVideoItem must follow setVideoItem, because the calls below read the
                // URI, definition, CDN and play item from the helper.
                BJYVideoPlayerImpl.this.dataSourceHelper.makeOnlineVideoItem();
                if (videoItem.partnerConfig != null) {
                    videoItem.partnerConfig.mergeConfig();
                }
                // A size of 0 is reported when the helper has no play item.
                BJYVideoPlayerImpl.this.statisticsReporter.onVideoInit(BJYVideoPlayerImpl.this.dataSourceHelper.getVideoUri(), videoItem, BJYVideoPlayerImpl.this.dataSourceHelper.getSelectedDefinition(), BJYVideoPlayerImpl.this.dataSourceHelper.getVideoCDN(), BJYVideoPlayerImpl.this.dataSourceHelper.getPlayItem() == null ? 0L : BJYVideoPlayerImpl.this.dataSourceHelper.getPlayItem().size);
                if (videoItem.partnerConfig != null) {
                    AliYunLogHelper.getInstance().setConfig(videoItem.partnerConfig.getStringConfig("dashboard_log_upload_url"), videoItem.partnerConfig.getIntConfig("ali_log_level"));
                }
                AliYunLogHelper.getInstance().addDebugLog("加载完成，准备播放 url=" + BJYVideoPlayerImpl.this.dataSourceHelper.getVideoUri());
                if (videoItem.partnerConfig != null) {
                    BJYVideoPlayerImpl.this.reportOnlineVideo(videoItem);
                }
                BJYVideoPlayerImpl.this.loadAndPlay();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LPLogger.d("load video item fail: " + throwable.getMessage());
                AliYunLogHelper.getInstance().addErrorLog("请求视频信息失败: " + throwable.getMessage());
                LPError error = PBUtils.convertException(throwable);
                int code = error.getCode();
                // token errors: let the listener supply a new token and retry
                if (code >= 5101 && code <= 5103) {
                    if (BJYVideoPlayerImpl.this.tokenInvalidListener == null) {
                        BJYVideoPlayerImpl.this.notifyPlayerError(error.getCode(), error.getMessage());
                        return;
                    } else {
                        // The listener gets the video id and a callback; calling that callback
                        // with a new token reruns loadOnlineVideo with the original id and token2,
                        // so the cycle repeats for as long as tokens keep failing.
                        BJYVideoPlayerImpl.this.tokenInvalidListener.onTokenInvalid(BJYVideoPlayerImpl.this.dataSourceHelper.getRuntimeVideoInfo().getVideoId(), newToken -> BJYVideoPlayerImpl.this.loadOnlineVideo(id, newToken, token2));
                        return;
                    }
                }
                BJYVideoPlayerImpl.this.notifyPlayerError(error.getCode(), error.getMessage());
            }
        });
    }

    /**
     * Unknown codes give an empty string, so listeners can receive an LPError with an empty
     * message.
     */
    public final String getErrorMessage(int code) {
        switch (code) {
            case -88019:
                return "播放地址失效";
            case -10003:
                return "播放异常，请重试";
            case -10000:
                return "网络错误，请重试";
            case 10080:
            case 10081:
                return "播放错误";
            default:
                return "";
        }
    }

    /**
     * Needs a non-null partnerConfig, which the caller in loadVideoInfo checks; the report goes to
     * partnerConfig.reportSDKUrl with "/sdkreport" appended.
     */
    public final void reportOnlineVideo(VideoItem videoItem) {
        PBSDKReportModel model = new PBSDKReportModel(this.context);
        model.sdkName = "BJVideoPlayerCore";
        model.sdkVersion = "4.8.0-codec";
        model.appBuildVersion = "release-" + model.appVersion;
        model.partnerId = String.valueOf(videoItem.videoInfo.partnerId);
        model.videoId = String.valueOf(videoItem.videoId);
        PlaybackReporter.getInstance().reportSdkVersion(videoItem.partnerConfig.reportSDKUrl + "/sdkreport", model);
    }

    /**
     * Empty hook that runs after the seek-complete listeners and before the immediate progress
     * save.
     */
    public void onSeekEnded() {
    }

    /**
     * Sends the duration in seconds as both position and duration, for example 600000 ms gives
     * (600, 600).
     */
    public void notifyPlayingTime() {
        for (OnPlayingTimeChangeListener listener : this.playingTimeListeners) {
            listener.onPlayingTimeChange(this.player.getDuration() / 1000, this.player.getDuration() / 1000);
        }
    }

    /**
     * cubChangeListener is not cleared here; release nulls it separately.
     */
    public void clearListeners() {
        this.tokenInvalidListener = null;
        this.playerErrorListeners.clear();
        this.playingTimeListeners.clear();
        this.bufferedUpdateListeners.clear();
        this.bufferingListeners.clear();
        this.seekCompleteListeners.clear();
        this.firstFrameListeners.clear();
        this.playerStatusListeners.clear();
    }

    /**
     * For .ev2 URLs, the file data is looked up in the helper's cache, keyed by the URL without
     * its query, and fetched from the loader on a miss. If it is still null, the video is
     * refetched and the player gets no data source. An empty URI leaves the player untouched.
     */
    public void prepareDataSource() {
        String uri = this.dataSourceHelper.getVideoUri();
        if (!TextUtils.isEmpty(uri)) {
            if (VideoPlayerUtils.isTargetUrl(uri, ".ev2")) {
                String key = VideoPlayerUtils.getUrlWithoutParams(uri);
                PBEv2FileData data = this.dataSourceHelper.getXorSourceData(key);
                if (data == null) {
                    data = this.dataLoader.getXorSourceData(uri);
                    // The result is stored even when it is null.
                    this.dataSourceHelper.setXorSourceData(key, data);
                }
                if (data == null) {
                    // Fallback refetch with useEV2 false, using the stored id and tokens;
                    // loadAndPlay runs again once that fetch succeeds.
                    setupOnlineVideoInternal(this.onlineVideoId, this.token, this.token2, false);
                    return;
                }
            }
            this.player.setDataSource(this.dataSourceHelper);
        }
    }

    /**
     * Must run before play, pause or stop reach setKeepScreenOn, which throws when no view is
     * bound. The view receives the IPlayer itself for rendering.
     */
    @Override
    public void bindPlayerView(BJYPlayerView v) {
        this.playerView = v;
        if (this.context == null) {
            // A player made without a context (createDefaultVideoPlayer) takes the view's.
            this.context = v.getContext().getApplicationContext();
            ((IjkVideoPlayer) this.player).context = this.context;
        }
        v.setVideoPlayer(this.player);
    }

    /**
     * uid is kept for log uploads; an empty uid makes uploadIjkLog fall back to the device UUID.
     */
    @Override
    public void setUserInfo(String name, String uid) {
        this.userId = uid;
        AliYunLogHelper.getInstance().setUserInfo(name, uid);
        this.statisticsReporter.setUserInfo(name, uid);
    }

    @Override
    public void setUserGroup(int groupId) {
        this.statisticsReporter.setUserGroup(groupId);
    }

    /**
     * Builds the item from the download model and reports an empty CDN and the model's totalLength
     * to statistics before playing.
     */
    @Override
    public void setupLocalVideoWithDownloadModel(DownloadModel downloadModel) {
        AliYunLogHelper.getInstance().addDebugLog("离线播放视频 setupLocalVideoWithDownloadModel " + downloadModel.toString());
        resetPlaybackState();
        VideoItem item = this.dataSourceHelper.makeVideoItem(downloadModel);
        this.statisticsReporter.onVideoInit(this.dataSourceHelper.getVideoUri(), item, downloadModel.definition, "", downloadModel.totalLength);
        loadAndPlay();
    }

    /**
     * Delegates with an empty extra token.
     */
    @Override
    public void setupOnlineVideoWithId(long vid, String token) {
        LPLogger.d("setupOnlineVideoWithId play offset : " + this.playOffset);
        setupOnlineVideoWithId(vid, token, "");
    }

    @Override
    public void setupOnlineVideoWithId(long vid, String token, @Deprecated String extraToken) {
        setupOnlineVideoInternal(vid, token, extraToken, true);
    }

    /**
     * Uses the caller's item directly, with no fetch, so loadVideoInfoSubject does not emit;
     * rePlay reuses this path with the item already held.
     */
    @Override
    public void setupOnlineVideoWithVideoItem(VideoItem videoItem) {
        resetPlaybackState();
        this.dataSourceHelper.setVideoItem(videoItem);
        this.dataSourceHelper.makeOnlineVideoItem();
        this.statisticsReporter.onVideoInit(this.dataSourceHelper.getVideoUri(), videoItem, this.dataSourceHelper.getSelectedDefinition(), this.dataSourceHelper.getVideoCDN(), this.dataSourceHelper.getPlayItem() == null ? 0L : this.dataSourceHelper.getPlayItem().size);
        loadAndPlay();
    }

    /**
     * A saved position wins over playOffset when a progress store exists and video info is known.
     */
    @Override
    public void play() {
        if (this.playProgressStore != null && getVideoInfo() != null) {
            int offset = this.playProgressStore.getSavedPosition(getVideoInfo().getVideoId());
            play(offset);
        } else {
            play(this.playOffset);
        }
    }

    /**
     * offset is in seconds and is multiplied by 1000 for the player. It returns without effect,
     * and without touching the screen flag, when no item is loaded.
     */
    @Override
    public void play(int offset) {
        LPLogger.d("play offset : " + offset);
        if (this.dataSourceHelper.getVideoItem() == null) {
            LPLogger.e("videoItem == null. 视频未初始化");
            return;
        }
        // Saves the position reached so far before the new offset replaces it.
        saveProgress(true);
        this.playOffset = offset;
        switch (getPlayerStatus()) {
            case STATE_PREPARED:
                LPLogger.d("STATE_PREPARED start : " + offset);
                // From PREPARED it starts at the offset and then also seeks when offset is above
                // 0, for example 30 gives start(30000) and then seekTo(30000).
                this.player.start(offset * 1000);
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
                // Any other status starts the player from the offset.
                this.player.start(offset * 1000);
                break;
        }
        setKeepScreenOn(true);
    }

    /**
     * The progress save follows the pause, so the stored position is the one where playback
     * stopped.
     */
    @Override
    public void pause() {
        pausePlayer();
        saveProgress(true);
    }

    @Override
    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    /**
     * Unlike pause, stop saves no progress.
     */
    @Override
    public void stop() {
        LPLogger.d("stop");
        this.player.stop();
        setKeepScreenOn(false);
    }

    /**
     * time is in seconds. In IDLE or INITIALIZED the seek becomes a start at that point and is
     * remembered in playOffset; otherwise lastSeekPosition records where the seek began, for the
     * seek-complete listeners.
     */
    @Override
    public void seek(int time) {
        if (getPlayerStatus() == PlayerStatus.STATE_IDLE || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
            this.playOffset = time;
            this.player.start(time * 1000);
            return;
        }
        this.lastSeekPosition = getCurrentPosition();
        this.statisticsReporter.needReportSeek();
        this.player.seekTo(time * 1000);
    }

    /**
     * Accepts 0.5 to 2.0 inclusive and ignores any other rate silently. The tick interval shrinks
     * with speed so ticks follow media seconds: rate 1.5 gives 666 ms and rate 2.0 gives 500 ms.
     */
    @Override
    public void setPlayRate(float rate) {
        LPLogger.d("setPlayRate : " + rate);
        if (rate < 0.5f || rate > 2.0f) {
            return;
        }
        this.player.setSpeed(rate);
        this.playRate = rate;
        this.counter.setInterval((int) (1000.0f / rate));
    }

    /**
     * Returns false for the definition already selected, or for one the online video lacks; local
     * videos skip the availability check. On a switch, playback resumes from the current position
     * through play(), which still prefers saved progress when a store exists.
     */
    @Override
    public boolean changeDefinition(VideoDefinition videoDefinition) {
        LPLogger.d("changeDefinition : " + videoDefinition);
        if (videoDefinition == this.dataSourceHelper.getSelectedDefinition()) {
            return false;
        }
        if (!this.dataSourceHelper.hasDefinition(videoDefinition) && this.dataSourceHelper.isOnlineVideo()) {
            return false;
        }
        this.dataSourceHelper.changeSelectedDefinition(videoDefinition);
        this.statisticsReporter.onVideoDefinitionChange(videoDefinition.getType(), this.dataSourceHelper.getPlayItem() == null ? 0L : this.dataSourceHelper.getPlayItem().size);
        // The position must be captured before prepareDataSource swaps the source.
        this.playOffset = getCurrentPosition();
        resetPlaybackState();
        prepareDataSource();
        play();
        return true;
    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> definitions) {
        this.dataSourceHelper.setPreferredDefinitions(definitions);
    }

    /**
     * Reports IDLE once release has nulled the player.
     */
    @Override
    public PlayerStatus getPlayerStatus() {
        return this.player == null ? PlayerStatus.STATE_IDLE : this.player.getPlayerState();
    }

    @Override
    @Nullable
    public BJYVideoInfo getVideoInfo() {
        return this.dataSourceHelper.getRuntimeVideoInfo();
    }

    /**
     * Returns false after release, because the helper is then null.
     */
    @Override
    public boolean isPlayLocalVideo() {
        return this.dataSourceHelper != null && !this.dataSourceHelper.isOnlineVideo();
    }

    @Override
    public MediaPlayerDebugInfo getMediaPlayerDebugInfo() {
        return this.player == null ? new MediaPlayerDebugInfo() : new MediaPlayerDebugInfo(this.player);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.player.setAutoPlay(autoPlay);
    }

    /**
     * Only one listener is kept, and it reaches a subtitle controller only when loadAndPlay next
     * creates one.
     */
    @Override
    public void addCubChangeListener(OnCubChangeListener cubChangeListener) {
        this.cubChangeListener = cubChangeListener;
    }

    /**
     * Needs a subtitle controller, which exists only after loadAndPlay found subtitles.
     */
    @Override
    public void toggleSubtitleEngine(boolean toggle) {
        this.subtitleController.setPaused(toggle);
    }

    /**
     * Marks as default only the entries whose URL equals path, so a later loadAndPlay picks the
     * same track, and then loads that path.
     */
    @Override
    public void changeSubtitlePath(String path) {
        List<SubtitleItem> SubtitleItemList = this.dataSourceHelper.getVideoItem().subtitleItems;
        if (!VideoPlayerUtils.isEmptyList(SubtitleItemList)) {
            for (SubtitleItem sub : SubtitleItemList) {
                sub.isDefault = sub.url.equals(path);
            }
        }
        this.subtitleController.setSubtitleUrl(path);
    }

    /**
     * Needs a loaded video item; it returns false when that item has no partner config.
     */
    @Override
    public boolean isEnablePreventScreenCapture() {
        if (this.dataSourceHelper.getVideoItem().partnerConfig != null) {
            return this.dataSourceHelper.getVideoItem().partnerConfig.enablePreventScreenCapture;
        }
        return false;
    }

    @Override
    public LPHorseLamp getHorseLamp() {
        if (this.dataSourceHelper == null) {
            return null;
        }
        return this.dataSourceHelper.getHorseLamp();
    }

    @Override
    public void supportBackgroundAudio(boolean support) {
        this.supportBackgroundAudio = support;
    }

    @Override
    public boolean getSupportBackgroundAudio() {
        return this.supportBackgroundAudio;
    }

    /**
     * Applied at once and remembered, so applyLoopingAndSpeed restores it after a reload.
     */
    @Override
    public void supportLooping(boolean support) {
        LPLogger.d("set support looping : " + support);
        if (support != this.player.isLooping()) {
            this.player.setLooping(support);
        }
        this.supportLooping = support;
    }

    @Override
    public boolean getSupportLooping() {
        return this.supportLooping;
    }

    /**
     * Creates the store once; later calls keep the first store and its context.
     */
    @Override
    public void enableBreakPointMemory(Context context) {
        LPLogger.d("enable break point memory");
        if (this.playProgressStore == null) {
            this.playProgressStore = new PlayProgressStore(context);
        }
    }

    @Override
    public void setOnTokenInvalidListener(OnTokenInvalidListener listener) {
        this.tokenInvalidListener = listener;
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener onPlayerStatusChangeListener) {
        // The lists are copy-on-write, so adding or removing during a dispatch affects only later
        // dispatches; adding the same listener twice makes it fire twice.
        this.playerStatusListeners.add(onPlayerStatusChangeListener);
    }

    @Override
    public void removeOnPlayerStatusChangeListener(OnPlayerStatusChangeListener onPlayerStatusChangeListener) {
        this.playerStatusListeners.remove(onPlayerStatusChangeListener);
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        this.playingTimeListeners.add(listener);
    }

    @Override
    public void removeOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        this.playingTimeListeners.remove(listener);
    }

    @Override
    public void addOnBufferUpdateListener(OnBufferedUpdateListener listener) {
        this.bufferedUpdateListeners.add(listener);
    }

    @Override
    public void removeOnBufferUpdateListener(OnBufferedUpdateListener listener) {
        this.bufferedUpdateListeners.remove(listener);
    }

    @Override
    public void addOnBufferingListener(OnBufferingListener listener) {
        this.bufferingListeners.add(listener);
    }

    @Override
    public void removeOnBufferingListener(OnBufferingListener listener) {
        this.bufferingListeners.remove(listener);
    }

    @Override
    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListeners.add(listener);
    }

    @Override
    public void removeOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListeners.remove(listener);
    }

    @Override
    public void addOnFirstFrameListener(OnFirstFrameListener listener) {
        this.firstFrameListeners.add(listener);
    }

    @Override
    public void removeOnFirstFrameListener(OnFirstFrameListener listener) {
        this.firstFrameListeners.remove(listener);
    }

    @Override
    public void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener) {
    }

    @Override
    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        this.playerErrorListeners.add(listener);
    }

    @Override
    public void removeOnPlayerErrorListener(OnPlayerErrorListener listener) {
        this.playerErrorListeners.remove(listener);
    }

    /**
     * Milliseconds are truncated to whole seconds, for example 59999 gives 59, and the result is 0
     * once the player is released.
     */
    @Override
    public int getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() / 1000 : 0;
    }

    @Override
    public int getDuration() {
        return this.player != null ? this.player.getDuration() / 1000 : 0;
    }

    @Override
    public int getBufferPercentage() {
        return this.player != null ? this.player.getBufferedPercentage() : 0;
    }

    @Override
    public float getPlayRate() {
        return this.playRate;
    }

    /**
     * Without an active store, a temporary one is opened for the lookup and then closed, so this
     * works before enableBreakPointMemory; it returns 0 when no video info exists.
     */
    @Override
    public int getVideoMemoryPoint() {
        BJYVideoInfo videoInfo = getVideoInfo();
        if (videoInfo == null) {
            return 0;
        }
        long videoId = videoInfo.getVideoId();
        if (this.playProgressStore == null) {
            PlayProgressStore recordStore = new PlayProgressStore(this.context);
            int offset = recordStore.getSavedPosition(videoId);
            recordStore.close();
            return offset;
        }
        return this.playProgressStore.getSavedPosition(videoId);
    }

    /**
     * Keeps only quizzes with isPopup set, filtering the model's list in place. The callback is
     * skipped when the server list is empty but still runs when the filter empties it. Errors are
     * only printed.
     */
    @Override
    public void getVideoQuizList(String videoId, String userNumber, String token, final OnVideoQuizListUpdateListener onVideoQuizListUpdateListener) {
        RxUtils.dispose(this.quizListDisposable);
        this.quizListDisposable = this.dataLoader.getVideoQuizList(videoId, userNumber, token).subscribe(new Consumer<VideoQuizListModel>() {
            @Override
            public void accept(VideoQuizListModel model) {
                if (model.list == null || model.list.isEmpty()) {
                    return;
                }
                Iterator<VideoQuizListModel.VideoQuizModel> iterator = model.list.iterator();
                while (iterator.hasNext()) {
                    VideoQuizListModel.VideoQuizModel bean = iterator.next();
                    if (!bean.isPopup) {
                        iterator.remove();
                    }
                }
                onVideoQuizListUpdateListener.init(model.list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * A new answer disposes the previous submission's subscription, so only the latest response is
     * logged.
     */
    @Override
    public void sendVideoQuizAnswer(VideoQuizAnswerModel model) {
        RxUtils.dispose(this.quizAnswerDisposable);
        this.quizAnswerDisposable = this.dataLoader.saveVideoQuizAnswer(model).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                LPLogger.d("sendVideoQuizAnswer: " + s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public Observable<VideoItem> getLoadVideoInfoObservable() {
        return this.loadVideoInfoSubject;
    }

    /**
     * Each call starts a new request, disposing the previous one, and returns the same shared
     * subject, which emits the model on success. Failures are only logged, so a subscriber sees
     * the last earlier model, if any, or nothing.
     */
    @Override
    public Observable<KeyFrameModel> getObservableOfRequestKeyFrameModel(String videoID) {
        RxUtils.dispose(this.keyFrameDisposable);
        this.keyFrameDisposable = this.dataLoader.getVideoKeyFrameInformation(videoID).subscribe(new Consumer<KeyFrameModel>() {
            @Override
            public void accept(KeyFrameModel keyFrameModel) {
                BJYVideoPlayerImpl.this.keyFrameSubject.onNext(keyFrameModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LPLogger.e("BJYVideoPlayerImpl", "load key frame fail: " + throwable.getMessage());
            }
        });
        return this.keyFrameSubject;
    }

    @Override
    public boolean isEnableVideoComment() {
        return this.dataSourceHelper != null && this.dataSourceHelper.canCommentVideo();
    }

    /**
     * Online videos are rebuilt from the held item without a fetch, or refetched by id when only a
     * token is stored; with neither, nothing happens. Local videos just call play() again.
     */
    @Override
    public void rePlay() {
        if (!isPlayLocalVideo()) {
            if (this.dataSourceHelper.getVideoItem() != null) {
                setupOnlineVideoWithVideoItem(this.dataSourceHelper.getVideoItem());
            } else if (!TextUtils.isEmpty(this.token)) {
                setupOnlineVideoWithId(this.dataSourceHelper.getRuntimeVideoInfo().getVideoId(), this.token);
            }
        } else {
            play();
        }
    }

    /**
     * Skipped when there is no store, no video info, or a video id of 0 or less.
     */
    public void saveProgress(boolean isImmediately) {
        if (this.playProgressStore != null && getVideoInfo() != null && getVideoInfo().getVideoId() > 0) {
            this.playProgressStore.saveProgress(getVideoInfo().getVideoId(), getCurrentPosition(), getDuration(), isImmediately);
        }
    }

    /**
     * Only an Activity context can carry the window flag; other view contexts do nothing. 128 is
     * the value of WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (this.playerView == null) {
            throw new IllegalStateException("playerView is null, call bindPlayerView first!");
        }
        if (((View) this.playerView).getContext() instanceof Activity) {
            Activity activity = (Activity) ((View) this.playerView).getContext();
            if (keepScreenOn) {
                activity.getWindow().addFlags(128);
            } else {
                activity.getWindow().clearFlags(128);
            }
        }
    }

    /**
     * With no player, only the markers are cleared and no reapply is armed.
     */
    public void resetPlaybackState() {
        this.pendingStartPosition = -1;
        this.pendingEndPosition = -1;
        if (this.player == null) {
            return;
        }
        this.pendingPlayerSetup = true;
    }

    public void applyLoopingAndSpeed() {
        this.player.setLooping(this.supportLooping);
        this.player.setSpeed(this.playRate);
    }

    /**
     * Records whether playback was running even when background audio keeps it going, so onResume
     * knows whether to resume.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        this.wasPlayingBeforePause = getPlayerStatus() == PlayerStatus.STATE_STARTED;
        if (getPlayerStatus() == PlayerStatus.STATE_STARTED && !this.supportBackgroundAudio) {
            pausePlayer();
            AliYunLogHelper.getInstance().addDebugLog("播放器退到后台，暂停播放");
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Resumes only what onPause paused: background audio off, paused now, and started before.
        // If the user paused before the app went to the background, wasPlayingBeforePause is false
        // and playback stays paused.
        if (getPlayerStatus() == PlayerStatus.STATE_PAUSED && !this.supportBackgroundAudio && this.wasPlayingBeforePause) {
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
     * After this the object cannot be reused: the subjects are complete and the loader, helper,
     * player, store and reporter fields are null.
     */
    @Override
    public void release() {
        PlayerDataLoader.getInstance(this.context).destroy();
        this.loadVideoInfoSubject.onComplete();
        this.keyFrameSubject.onComplete();
        if (this.dataLoader != null) {
            this.dataLoader = null;
        }
        if (this.playProgressStore != null) {
            this.playProgressStore.close();
            this.playProgressStore = null;
        }
        if (this.dataSourceHelper != null) {
            this.dataSourceHelper.release();
            this.dataSourceHelper = null;
        }
        if (this.player != null) {
            this.player.stop();
            this.player.destroy();
            this.player = null;
        }
        if (this.subtitleController != null) {
            this.subtitleController.release();
            this.subtitleController = null;
        }
        this.cubChangeListener = null;
        RxUtils.dispose(this.loadVideoDisposable);
        RxUtils.dispose(this.uploadLogDisposable);
        RxUtils.dispose(this.quizListDisposable);
        RxUtils.dispose(this.quizAnswerDisposable);
        RxUtils.dispose(this.keyFrameDisposable);
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        // The log helper is shut down only if a view was ever bound.
        if (this.playerView != null) {
            AliYunLogHelper.getInstance().onDestroy();
        }
        this.playerView = null;
        // The player is already null at this point, so this step only clears the counter's
        // listener.
        detachPlayerListeners();
        clearListeners();
        if (this.statisticsReporter != null) {
            this.statisticsReporter.release();
            this.statisticsReporter = null;
        }
    }
}
