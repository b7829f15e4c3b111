/*
 * Reports watched spans of a video to a statistics server as periodic heartbeats plus a final
 * report whenever playback stops. The constructor builds a Retrofit service; startPlayback,
 * setUserInfo and setPlayer fill in the video, definition, CDN, user and player, and the player
 * must be set before events arrive because nearly every handler reads its position. onPlayerEvent
 * and the change callbacks start or stop one RxJava interval; each tick posts a "normal" report
 * from playBeginTime to the current position, and each stop posts an "ext_normal" report for the
 * span not yet sent. postStatistics moves playBeginTime up to playEndTime after every posted
 * report, so consecutive reports cover consecutive spans.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.net.NetUtils;
import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.interceptor.BJYHttpLoggingInterceptor;
import com.baijiayun.network.request.PayloadModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class PlayerStatisticsReporter {

    private static final String TAG = "PlayerStatisticsReporter";

    public Context context;

    public APIService apiService;
    /**
     * Player position in milliseconds where the span not yet reported begins; playEndTime is the
     * latest sampled position.
     */
    public long playBeginTime;
    public long playEndTime;
    public VideoItem videoItem;
    public String uuid;
    public String userName;
    public String userIdentity;
    /**
     * Raw value from NetUtils, read only on ON_START; values below 2 block posting, others are
     * mapped by netTypeCode.
     */
    public int netType;
    public String fileType = "";
    public int definitionType;
    public String cdn;
    public long fileSize;
    /**
     * Playback rate; divides the heartbeat period and is sent as videoRate.
     */
    public float speed = 1f;

    public int reportInterval = 120;//心跳间隔，s为单位
    /**
     * Holds the latest statistics request; each post overwrites it.
     */
    public Disposable statisticsDisposable;
    /**
     * The running heartbeat timer; at most one is kept alive because each start disposes the
     * previous one.
     */
    public Disposable intervalDisposable;
    public IPlayer player;
    /**
     * True between an ON_SEEK_TO handled while seekPending and the buffering end that follows it.
     */
    public boolean seeking;

    /**
     * Builds a dedicated client from the shared OkHttp singleton so extra interceptors stay local
     * to statistics calls.
     */
    public PlayerStatisticsReporter(Context context) {
        this.context = context;
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        // In develop mode request and response bodies are logged in full.
        if (BJYPlayerSDK.IS_DEVELOP_MODE) {
            BJYHttpLoggingInterceptor loggingInterceptor =
                    new BJYHttpLoggingInterceptor();
            loggingInterceptor.setLevel(BJYHttpLoggingInterceptor.Level.BODY);
            httpBuilder.addInterceptor(loggingInterceptor);
        }

        // The base URL is resolved once here. Retrofit tries call adapter factories in the order
        // added, so the empty-response adapter gets the first chance before the RxJava one.
        Retrofit statisticsRetrofit = new Retrofit.Builder()
                .baseUrl(getStatisticsUrl())
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(httpBuilder.build()).build();
        apiService = statisticsRetrofit.create(APIService.class);
    }

    /**
     * Reads videoItem.reportInterval and videoDefinition directly, so neither may be null; call
     * this before playback events so postStatistics has a video to report.
     */
    public void startPlayback(String videoUrl, VideoItem videoItem, VideoDefinition videoDefinition, String cdn, long fileSize) {
        this.videoItem = videoItem;
        setReportInterval(videoItem.reportInterval);
        this.definitionType = videoDefinition.getType();
        this.cdn = cdn;
        this.fileSize = fileSize;
        // Device UUID by default; a -99001 event can later replace it with one parsed from the
        // data URL.
        uuid = VideoPlayerUtils.getUUID(context);
        parseFileType(videoUrl);
    }

    /**
     * Set by markSeekPending before a seek; together with seeking it tells whether buffering
     * belongs to that seek.
     */
    public boolean seekPending;

    public void markSeekPending() {
        seekPending = true;
    }

    public void setUserInfo(String name, String userIdentity) {
        this.userName = name;
        this.userIdentity = userIdentity;
    }

    public void setPlayer(IPlayer player) {
        this.player = player;
    }

    /**
     * Translates player event codes into timer starts and stops; every stop flushes the span since
     * playBeginTime.
     */
    public void onPlayerEvent(int event, Bundle data) {
        switch (event) {
            case -99004: // ON_START
                // Both times start at the reported start position, clamped so a negative value
                // becomes 0, which leaves an empty span until the next sample.
                playEndTime = playBeginTime = Math.max(0, data.getInt("int_arg2"));
                netType = NetUtils.getNetworkType(context);
                LPLogger.v(TAG, "ON_START startInterval");
                startReportInterval();
                break;
            case -99010: // ON_BUFFERING_START
                // Buffering stops the heartbeat unless both seek flags are set, because a seek
                // that set them already stopped the timer at ON_SEEK_TO.
                if (!seeking || !seekPending) {
                    LPLogger.v(TAG, "ON_BUFFERING_START ext_normal");
                    stopReportInterval();
                }
                break;
            case -99011: // ON_BUFFERING_END
                // A buffering end while paused is ignored, so the timer stays stopped until
                // ON_RESUME.
                if (!player.isPlaying()) {
                    break;
                }
                // After a seek the span restarts at the new position, so the jump itself is never
                // counted, and both flags are cleared.
                if (seeking && seekPending) {
                    LPLogger.v(TAG, "ON_BUFFERING_END isSeek startInterval");
                    playBeginTime = player.getCurrentPosition();
                    startReportInterval();
                    seeking = false;
                    seekPending = false;
                } else {
                    // Both times restart at the current position, so time spent buffering is not
                    // reported.
                    LPLogger.v(TAG, "ON_BUFFERING_END startInterval");
                    playEndTime = player.getCurrentPosition();
                    playBeginTime = playEndTime;
                    startReportInterval();
                }
                break;
            case -99005: // ON_PAUSE
                LPLogger.v(TAG, "ON_PAUSE ext_normal");
                stopReportInterval();
                break;
            case -99006: // ON_RESUME
                // Resuming restarts the span at the current position; the paused time was flushed
                // by ON_PAUSE.
                playEndTime = playBeginTime = player.getCurrentPosition();
                LPLogger.v(TAG, "ON_RESUME startInterval");
                startReportInterval();
                break;
            case -99007: // ON_STOP
                LPLogger.v(TAG, "ON_STOP ext_normal");
                stopReportInterval();
                break;
            case -99013: // ON_SEEK_TO
                // Only a pending seek during playback stops the timer; other seeks leave the
                // heartbeat running.
                if (seekPending && player.isPlaying()) {
                    LPLogger.v(TAG, "ON_SEEK_TO ext_normal");
                    stopReportInterval();
                    seeking = true;
                }
                break;
            case -99016: // ON_PLAY_COMPLETE
                LPLogger.v(TAG, "ON_PLAY_COMPLETE ext_normal");
                stopReportInterval();
                // Zeroing after the flush means a stop that follows completion reports only if the
                // position is past 0.
                playBeginTime = playEndTime = 0;
                break;
            case -99053: // 倍速变化
                onSpeedChanged(data.getFloat("float_data"));
                break;
            case -99001: // 从数据地址中解析uuid
                parseUuid(data.getString("string_data"));
                break;
        }
    }

    /**
     * Speeds within 1e-8 of the current one are treated as equal and change nothing.
     */
    public void onSpeedChanged(float speed) {
        if (Math.abs(this.speed - speed) > 0.00000001f) {
            LPLogger.v(TAG, "ON_SPEED_CHANGE ext_normal");
            // The stop runs before the new speed is stored, so the flushed span reports the old
            // rate; the restart then uses the new period.
            stopReportInterval();
            this.speed = speed;
            startReportInterval();
        }
    }

    /**
     * Stores the new file type and CDN, then restarts the timer so the next span begins fresh.
     */
    public void onUrlChanged(String url, String cdn) {
        parseFileType(url);
        this.cdn = cdn;
        stopReportInterval();
        startReportInterval();
    }

    /**
     * Stores the new definition and file size, then flushes and restarts the heartbeat.
     */
    public void onDefinitionChanged(int definitionType, long fileSize) {
        this.definitionType = definitionType;
        this.fileSize = fileSize;
        LPLogger.v(TAG, "onVideoDefinitionChange");
        stopReportInterval();
        startReportInterval();
    }

    /**
     * Only the error state stops reporting; other statuses arrive through onPlayerEvent.
     */
    public void onStatusChanged(PlayerStatus status) {
        if (status == PlayerStatus.STATE_ERROR) {
            stopReportInterval();
        }
    }

    /**
     * Takes effect at the next startReportInterval; a running timer keeps its period.
     */
    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    /**
     * Flushes the last span and stops the timer; the player must still answer getCurrentPosition
     * here.
     */
    public void release() {
        LPLogger.v(TAG, "release 补个上报");
        stopReportInterval();
    }

    public final void startReportInterval() {
        // Period in ms is the interval scaled by speed, e.g. 120 s at 1.5x gives 120000 / 1.5 =
        // 80000 ms.
        long period = (long) (1000L * reportInterval / speed);
        LPLogger.v(TAG, "startReportInterval period=" + period);
        // Disposing first keeps a single timer running even when start is called twice in a row.
        RxUtils.dispose(intervalDisposable);
        // The first tick fires one full period after subscribing, and ticks run on the io
        // scheduler.
        intervalDisposable = Observable.interval(period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> {
                    playEndTime = player.getCurrentPosition();
                    reportPlayback("normal", playBeginTime, playEndTime);
                });
    }

    public final void stopReportInterval() {
        // Sample the position first so the final span ends where playback stopped.
        playEndTime = player.getCurrentPosition();
        // Empty or backward spans are dropped, e.g. begin 30000 and end 30000 right after a
        // resume.
        if (playEndTime <= playBeginTime) {
            LPLogger.v(TAG, "playEndTime less than playStartTime, ignore it. playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime);
        } else {
            reportPlayback("ext_normal", playBeginTime, playEndTime);
        }
        // Disposed after the report so a tick cannot race the final sample.
        RxUtils.dispose(intervalDisposable);
    }

    /**
     * The parameters shadow the fields; postStatistics advances the fields, not these copies.
     */
    public final void reportPlayback(String event, long playBeginTime, long playEndTime) {
        PayloadModel payloadModel = new PayloadModel();
        payloadModel.uuId = uuid;
        payloadModel.type = "video_vod";
        payloadModel.event = event;
        payloadModel.playBeginTime = playBeginTime;
        payloadModel.playEndTime = playEndTime;
        // The duration is capped at one interval, e.g. begin 0, end 300000, interval 120 gives
        // min(300000, 120000) = 120000.
        payloadModel.duration = Math.min(playEndTime - playBeginTime, reportInterval * 1000L);
        payloadModel.cdn = cdn;
        payloadModel.netType = netTypeCode(netType);
        payloadModel.resolution = resolutionName(definitionType);
        payloadModel.fileType = fileType;
        payloadModel.fileSize = fileSize;
        payloadModel.contentType = 0;
        payloadModel.videoRate = speed;
        postStatistics(event, payloadModel);
    }

    /**
     * Builds the click host from the SDK prefix and suffix; only an exact "www" prefix switches
     * between product and test hosts.
     */
    public final String getStatisticsUrl() {
        String statisticsUrl;
        if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
            statisticsUrl = (BJYPlayerSDK.DEPLOY_TYPE == LPConstants.LPDeployType.Product) ?
                    ("https://click." + BJYPlayerSDK.customEnvironmentSuffix) :
                    ("https://test-click." + BJYPlayerSDK.customEnvironmentSuffix);
        } else if (BJYPlayerSDK.customAPIPrefix.endsWith("www")) {
            // 保留前缀中"www"之前的部分
            statisticsUrl = "https://" + BJYPlayerSDK.customAPIPrefix.substring(0, BJYPlayerSDK.customAPIPrefix.lastIndexOf("www"));
            statisticsUrl += "click." + BJYPlayerSDK.customEnvironmentSuffix;
        } else {
            // Any other prefix ignores the deploy type and uses the plain click host.
            statisticsUrl = "https://click." + BJYPlayerSDK.customEnvironmentSuffix;
        }
        return statisticsUrl;
    }

    public final void postStatistics(String event, PayloadModel payloadModel) {
        // Without a video item or with a raw network type below 2 nothing is sent, and
        // playBeginTime is not advanced.
        if (videoItem == null || netType < 2) {
            return;
        }
        payloadModel.clientType = 3;
        payloadModel.partnerId = videoItem.videoInfo.partnerId;
        // Video duration times 1000, on the same millisecond scale as the positions.
        payloadModel.totalTime = videoItem.duration * 1000L;
        payloadModel.videoId = videoItem.videoId;
        payloadModel.guId = videoItem.guid;
        payloadModel.version = "4.6.0-notbs";
        payloadModel.userName = userName;
        payloadModel.userIdentity = userIdentity;

        LPLogger.v("onEvent " + event + ", playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime + ", duration=" + ((playEndTime - playBeginTime) / 1000f));
        // Moves the span start to the last sampled end so the next report continues from here.
        playBeginTime = playEndTime;
        Map<String, String> body = PBJsonUtils.convertRequestJsonToMap(payloadModel);
        // The request is fire-and-forget: results and errors are both discarded.
        statisticsDisposable = apiService.requestToStatisticsServer(PBUtils.getUAString(context), body)
                .subscribeOn(Schedulers.io())
                .subscribe(commonEmptyResult -> {}, throwable -> {});
    }

    /**
     * Takes the text after the last dot, cut at the first '?', e.g. "v.mp4?x=1" gives "mp4"; with
     * no dot the old value stays.
     */
    public final void parseFileType(String url) {
        if (url == null) return;
        int index = url.lastIndexOf('.');
        if (index > 0) {
            // The search starts after the dot, so subIndex counts from there and index + subIndex
            // + 1 is the '?' position.
            int subIndex = url.substring(index + 1).indexOf("?");
            if (subIndex > 0) {
                fileType = url.substring(index + 1, index + subIndex + 1);
            } else {
                fileType = url.substring(index + 1);
            }
        }
    }

    /**
     * Takes everything after the last "uuid=", e.g. "a?k=1&uuid=abc" gives "abc"; later parameters
     * would be kept too.
     */
    public final void parseUuid(String url) {
        if (TextUtils.isEmpty(url)) return;
        int start = url.lastIndexOf("uuid=");
        // A match at index 0 is ignored because only start > 0 is accepted.
        if (start > 0) {
            try {
                uuid = url.substring(start + 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps definition types 0 to 4 to names; any other value is sent as "audio".
     */
    public final String resolutionName(int definitionType) {
        switch (definitionType) {
            case 0:
                return "std";
            case 1:
                return "high";
            case 2:
                return "super";
            case 3:
                return "720p";
            case 4:
                return "1080p";
            default:
                return "audio";
        }
    }

    /**
     * Maps raw network types to payload codes: 2 and 4 share 3, and unlisted values give 0.
     */
    public final int netTypeCode(int netType) {
        switch (netType) {
            case 2:
            case 4:
                return 3;
            case 3:
                return 2;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                return 0;
        }
    }
}
