/*
 * Reports video-on-demand playback segments to a click-statistics server and, when enabled, custom
 * playback events to a per-video URL. Player callbacks (onVideoInit, setInternalPlayer,
 * onPlayEvent and the change hooks) update shared state such as playBeginTime, playEndTime, cdn,
 * definition and playbackRate. Each segment report runs from playBeginTime to an end position, and
 * when it passes sendStatistics' checks playBeginTime moves up to that end, so segments follow on
 * from each other. Two RxJava interval timers send periodic "normal" and "custom_normal" reports;
 * the playing-time listener restarts either one when it is null or disposed, and pause, seek, stop
 * and change events dispose them. onVideoInit and setInternalPlayer must run before events arrive,
 * because reports read videoItem and player.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.constant.VideoType;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.livebase.utils.net.NetUtils;
import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.interceptor.BJYHttpLoggingInterceptor;
import com.baijiayun.network.request.CustomPayloadModel;
import com.baijiayun.network.request.PayloadModel;
import com.baijiayun.network.statistics.PlayerStatisticsReporter;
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

public class PlaybackStatisticsReporter implements PlayerStatisticsReporter {

    /**
     * Periodic "normal" segment timer; when null or disposed, the next playing-time callback
     * restarts it.
     */
    public Disposable intervalDisposable;
    /**
     * Periodic "custom_normal" timer; reportCustomEventAndStop disposes it, and the playing-time
     * listener restarts it.
     */
    public Disposable customIntervalDisposable;
    public Disposable statsDisposable;
    public Disposable customReportDisposable;

    public APIService apiService;
    public Context context;

    /**
     * Set from the device in onVideoInit and replaced by parseUuid when a vid containing "uuid="
     * arrives.
     */
    public String uuid;
    public String userName;
    public String userIdentity;
    public VideoItem videoItem;
    public VideoType videoType;
    /**
     * True when the video has a non-zero roomId; it selects partnerConfig's custom-report URL and
     * interval over the ones on videoItem.
     */
    public boolean usesPartnerConfig;

    // 用户所属分组
    public int userGroup = -1;

    /**
     * Segment bounds in milliseconds, as player positions; sendStatistics copies playEndTime into
     * playBeginTime after each accepted report.
     */
    public long playBeginTime;
    public long playEndTime;
    public int definitionType;
    public String cdn;
    public long fileSize;
    public int networkType;
    public IPlayer player;
    public String fileType = "";
    /**
     * Updated on each playing-time tick and rounded up to the end of the current second, so 12 s
     * becomes 12999 ms; reportSeek and reportStop close segments here.
     */
    public int lastPlayPosition;

    /**
     * Default period of 120 s, replaced by setReportInterval; it also caps each reported duration.
     */
    public int reportIntervalSeconds = 120;
    /**
     * Divides both timer periods, so faster playback reports more often in wall time.
     */
    public float playbackRate = 1.0f;

    /**
     * Builds the Retrofit APIService on a copy of the shared OkHttp client, adding body-level HTTP
     * logging only in develop mode.
     */
    public PlaybackStatisticsReporter(Context context) {
        this.context = context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        if (BJYPlayerSDK.IS_DEVELOP_MODE) {
            BJYHttpLoggingInterceptor httpLoggingInterceptor = new BJYHttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(BJYHttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }
        apiService = new Retrofit.Builder()
                .baseUrl(buildApiBaseUrl())
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(builder.build())
                .build()
                .create(APIService.class);

        // Read only once here; sendStatistics drops every report while this value is below 2.
        networkType = NetUtils.getNetworkType(context);
    }

    /**
     * The period shrinks as the rate grows: 120 s at 2.0x gives 1000*120/2 = 60000 ms, so each
     * tick covers about the same span of media.
     */
    public final void startReportInterval() {
        long reportInterval = (long) (1000L * reportIntervalSeconds / playbackRate);
        LPLogger.v("PlayerStatisticsReporter", "startReportInterval period=" + reportInterval);
        // Disposing first keeps a single periodic timer even when called repeatedly.
        RxUtils.dispose(intervalDisposable);
        intervalDisposable = Observable.interval(reportInterval, reportInterval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(attr -> {
                    // Each tick closes the segment at the live position; sendStatistics then moves
                    // playBeginTime up to it for the next tick.
                    playEndTime = player.getCurrentPosition();
                    reportPlayEvent("normal", playBeginTime, playEndTime);
                });
    }

    /**
     * Returns without a timer unless custom reporting is enabled, the video has partnerConfig, the
     * chosen interval is at least 5 seconds and roomId is positive. Example: an interval of 10 at
     * 1.5x gives 1000*10/1.5 = 6666 ms.
     */
    public final void startCustomReportInterval() {
        if (!BJYPlayerSDK.enableCustomPlaybackReport) {
            return;
        }
        if (videoItem == null || videoItem.partnerConfig == null) {
            return;
        }
        if (usesPartnerConfig) {
            if (videoItem.partnerConfig.customPlaybackReportInterval < 5 || videoItem.roomId <= 0) {
                return;
            }
        } else {
            if (videoItem.customVideoReportInterval < 5 || videoItem.roomId <= 0) {
                return;
            }
        }
        long reportInterval = (long) (1000L * (usesPartnerConfig ? videoItem.partnerConfig.customPlaybackReportInterval : videoItem.customVideoReportInterval) / playbackRate);
        LPLogger.v("PlayerStatisticsReporter", "startReportIntervalCustom period=" + reportInterval);

        RxUtils.dispose(customIntervalDisposable);
        customIntervalDisposable = Observable.interval(reportInterval, reportInterval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(attr -> reportCustomEvent("custom_normal"));
    }

    /**
     * Stopping the custom timer after the event means periodic custom reports resume only on the
     * next playing-time callback.
     */
    public final void reportCustomEventAndStop(String event) {
        reportCustomEvent(event);
        RxUtils.dispose(customIntervalDisposable);
    }

    public final void reportSeek() {
        // A seek closes the segment at the last position played before it, and the next segment
        // begins at the seek target.
        playEndTime = lastPlayPosition;
        reportPlayEvent("ext_normal", playBeginTime, playEndTime);
        playBeginTime = player.getCurrentPosition();
        // The periodic timer is dropped so that it restarts on the next playing-time tick with a
        // period counted from the new segment.
        RxUtils.dispose(intervalDisposable);
    }

    /**
     * Closes the final segment at lastPlayPosition rather than the live position; the check below
     * only logs, and the event is sent either way.
     */
    public final void reportStop() {
        playEndTime = lastPlayPosition;
        if (playEndTime <= playBeginTime) {
            AliYunLogHelper.getInstance().addErrorLog("playEndTime less than playStartTime, ignore it. playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime);
        }
        reportPlayEvent("ext_normal", playBeginTime, playEndTime);
        RxUtils.dispose(intervalDisposable);
    }

    /**
     * Same as reportStop, but the segment ends at the player's live position; pause, completion,
     * speed, CDN and definition changes and errors all go through here.
     */
    public final void reportCurrentPosition() {
        playEndTime = player.getCurrentPosition();
        if (playEndTime <= playBeginTime) {
            AliYunLogHelper.getInstance().addErrorLog("playEndTime less than playStartTime, ignore it. playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime);
        }
        reportPlayEvent("ext_normal", playBeginTime, playEndTime);
        RxUtils.dispose(intervalDisposable);
    }

    /**
     * Fills the per-segment fields and hands off to sendStatistics, which adds the video and user
     * fields. Duration is capped at one report period: begin 0, end 300000 and interval 120 give
     * min(300000, 120000) = 120000.
     */
    public final void reportPlayEvent(String reportType, long playStartTime, long playEndTime) {
        PayloadModel payloadModel = new PayloadModel();
        payloadModel.uuId = uuid;
        payloadModel.type = "video_vod";
        payloadModel.event = reportType;
        payloadModel.playBeginTime = playStartTime;
        payloadModel.playEndTime = playEndTime;
        payloadModel.duration = Math.min(playEndTime - playStartTime, reportIntervalSeconds * 1000L);
        payloadModel.cdn = cdn;
        payloadModel.netType = getNetTypeCode(networkType);
        payloadModel.resolution = getResolutionName(definitionType);
        payloadModel.fileType = fileType;
        payloadModel.fileSize = fileSize;
        payloadModel.contentType = 0;
        payloadModel.videoRate = playbackRate;
        sendStatistics(payloadModel);
    }

    /**
     * events:play,pause,seek,endplay,custom_normal
     */
    public final void reportCustomEvent(String event) {
        if (!BJYPlayerSDK.enableCustomPlaybackReport) {
            return;
        }
        // && binds tighter than ||, so this returns when videoItem is null, or when the partner
        // config is chosen but absent.
        if (videoItem == null || usesPartnerConfig && videoItem.partnerConfig == null) {
            return;
        }
        String url;
        if (usesPartnerConfig) {
            url = videoItem.partnerConfig.customPlaybackReportUrl;
        } else {
            url = videoItem.customVideoReportUrl;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only URLs beginning with "http" are used; "https" URLs pass this test too.
        if (!url.startsWith("http")) {
            return;
        }

        CustomPayloadModel model = new CustomPayloadModel();
        model.event = event;
        model.clientType = 3;
        model.browser = 7;

        model.roomId = String.valueOf(videoItem.roomId);
        model.sessionId = String.valueOf(videoItem.sessionId);

        // Reported in whole seconds: 65432 ms becomes 65.
        model.currentTime = player.getCurrentPosition() / 1000;
        model.partnerId = videoItem.videoInfo.partnerId;
        model.videoId = videoItem.videoId;
        model.userName = userName;
        model.userIdentity = userIdentity;
        model.duration = videoItem.duration;
        model.videoRate = playbackRate;
        // Only the "pause" event is flagged as paused; "seek" and "endplay" are not.
        model.paused = "pause".equals(event);
        model.ts = System.currentTimeMillis();
        model.customStr = BJYPlayerSDK.customPlaybackStr;
        model.extData = BJYPlayerSDK.customPlaybackExtData;
        model.customPlaybackReportInterval = usesPartnerConfig ? videoItem.partnerConfig.customPlaybackReportInterval : videoItem.customVideoReportInterval;

        Map<String, String> map = PBJsonUtils.convertRequestJsonToMap(model);
        LPLogger.d("PlayerStatisticsReporter", "onCustomEvent: " + PBJsonUtils.toString(map));
        // The request goes to the full custom URL with the encoded user-agent header; success and
        // failure are only logged.
        customReportDisposable = apiService.requestCustomToStatisticsServer(
                url,
                VideoPlayerUtils.encodeHeadInfo(PBUtils.getUAString(context)),
                map)
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                    LPLogger.d("PlayerStatisticsReporter", "onCustomEvent success ");
                }, throwable -> {
                    AliYunLogHelper.getInstance().addErrorLog("统计上报出错:" + throwable.getMessage());
                });
    }

    @Override
    public void needReportSeek() {
        // do nothing
    }

    public final String buildApiBaseUrl() {
        if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
            if (BJYPlayerSDK.DEPLOY_TYPE == LPConstants.LPDeployType.Product) {
                return "https://click." + BJYPlayerSDK.customEnvironmentSuffix;
            }
            return "https://test-click." + BJYPlayerSDK.customEnvironmentSuffix;
        }
        if (BJYPlayerSDK.customAPIPrefix.endsWith("www")) {
            return "https://"
                    + BJYPlayerSDK.customAPIPrefix.substring(0, BJYPlayerSDK.customAPIPrefix.lastIndexOf("www"))
                    + "click." + BJYPlayerSDK.customEnvironmentSuffix;
        }
        return "https://click." + BJYPlayerSDK.customEnvironmentSuffix;
    }

    public final void sendStatistics(PayloadModel payloadModel) {
        // Reports need a video and a network type of at least 2; otherwise the drop is written to
        // the error log.
        if (videoItem == null || networkType < 2) {
            AliYunLogHelper.getInstance().addErrorLog("统计时长出错:" + networkType + "," + (videoItem == null));
            return;
        }

        // Only content videos are counted; other types return silently, and playBeginTime is not
        // advanced.
        if (videoType != VideoType.ContentVideo) {
            return;
        }

        payloadModel.clientType = 3;
        payloadModel.partnerId = videoItem.videoInfo.partnerId;
        payloadModel.totalTime = videoItem.duration * 1000L;
        payloadModel.videoId = videoItem.videoId;
        payloadModel.guId = videoItem.guid;
        payloadModel.version = "4.32.1";
        payloadModel.userName = userName;
        payloadModel.userIdentity = userIdentity;
        // -1 is the unset value, so bjydata is sent only after setUserGroup.
        if (userGroup != -1) {
            payloadModel.bjydata = "user_group=" + userGroup;
        }
        payloadModel.customStr = BJYPlayerSDK.customPlaybackStr;
        payloadModel.extData = BJYPlayerSDK.customPlaybackExtData;

        LPLogger.v("PlayerStatisticsReporter", "Event:" + PBJsonUtils.toString(payloadModel));
        LPLogger.d("PlayerStatisticsReporter", "playBeginTime=" + playBeginTime + ",playEndTime=" + playEndTime);

        // playBeginTime advances before the request is sent and whether or not it succeeds, so a
        // failed upload loses that segment instead of repeating it.
        playBeginTime = playEndTime;

        Map<String, String> map = PBJsonUtils.convertRequestJsonToMap(payloadModel);
        statsDisposable = apiService.requestToStatisticsServer(
                VideoPlayerUtils.encodeHeadInfo(PBUtils.getUAString(context)),
                map)
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {}, throwable -> {
                    AliYunLogHelper.getInstance().addErrorLog("统计上报出错:" + throwable.getMessage());
                });
    }

    /**
     * Any value not listed, negatives included, is reported as "audio".
     */
    public final String getResolutionName(int definitionType) {
        switch (definitionType) {
            case 1:
                return "high";
            case 2:
                return "super";
            case 4:
                return "1080p";
            case 0:
                return "std";
            case 3:
                return "720p";
            default:
                return "audio";
        }
    }

    /**
     * Converts the value from NetUtils into the code sent as netType; 2 and 4 share a code, and
     * any unlisted value becomes 0.
     */
    public final int getNetTypeCode(int networkType) {
        switch (networkType) {
            case 3:
                return 2;
            case 2:
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                return 0;
        }
    }

    public final void parseFileType(String url) {
        if (url == null) {
            return;
        }
        int index = url.lastIndexOf('.');
        if (index > 0) {
            index += 1;
            String type = url.substring(index);
            int end = type.indexOf("?");
            // A "?" found at index 0 of the tail is not treated as a cut, so the whole tail is
            // kept.
            if (end > 0) {
                fileType = url.substring(index, index + end);
            } else {
                fileType = type;
            }
        }
    }

    /**
     * The value starts right after "uuid=": "v?uuid=abc" gives "abc". "uuid=" at index 0 is
     * ignored.
     */
    public final void parseUuid(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        String strUuid = "uuid=";
        int index = vid.lastIndexOf(strUuid);
        // lastIndexOf makes the final "uuid=" win; text that ends in "uuid=" gives an empty uuid.
        if (index > 0) {
            try {
                index += strUuid.length();
                uuid = vid.substring(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoInit(String videoUrl, VideoItem newVideoItem, VideoDefinition definition, String cdn, long memorySize) {
        videoItem = newVideoItem;
        usesPartnerConfig = videoItem.roomId != 0L;
        setReportInterval(videoItem.reportInterval);
        definitionType = definition.getType();
        this.cdn = cdn;
        this.fileSize = memorySize;
        uuid = VideoPlayerUtils.getUUID(context);
        parseFileType(videoUrl);
    }

    @Override
    public void setInternalPlayer(IBJYVideoPlayer bjyVideoPlayer, IPlayer player) {
        this.player = player;
        this.videoType = bjyVideoPlayer.getVideoType();
        bjyVideoPlayer.addOnPlayingTimeChangeListener((currentPosition, duration) -> {
            if (bjyVideoPlayer instanceof BJYVideoPlayerImpl) {
                // Only BJYVideoPlayerImpl supplies whole seconds; other players leave
                // lastPlayPosition untouched.
                lastPlayPosition = ((BJYVideoPlayerImpl) bjyVideoPlayer).getCurrentPositionSeconds() * 1000 + 999;
            }
            if (intervalDisposable == null || intervalDisposable.isDisposed()) {
                startReportInterval();
            }
            if (customIntervalDisposable == null || customIntervalDisposable.isDisposed()) {
                startCustomReportInterval();
            }
        });
        bjyVideoPlayer.addOnVideoTypeChangeListener(type -> videoType = type);
    }

    @Override
    public void setUserInfo(String userName, String userIdentity) {
        this.userName = userName;
        this.userIdentity = userIdentity;
    }

    @Override
    public void setUserGroup(int userGroup) {
        this.userGroup = userGroup;
    }

    @Override
    public void onPlayEvent(int type, Bundle bundle) {
        switch (type) {
            // vid 解析完成
            case -99001:
                String vid = bundle.getString("string_data");
                parseUuid(vid);
                break;

            // 暂停
            case -99005:
                LPLogger.v("PlayerStatisticsReporter", "ON_PAUSE ext_normal");
                reportCurrentPosition();
                reportCustomEventAndStop("pause");
                break;

            // 播放完成
            case -99016:
                LPLogger.v("PlayerStatisticsReporter", "ON_PLAY_COMPLETE ext_normal");
                reportCurrentPosition();
                // Both bounds go back to 0 so a replay after completion starts a fresh segment at
                // the beginning.
                playBeginTime = playEndTime = 0;
                reportCustomEventAndStop("endplay");
                break;

            // 倍速变化
            case -99053:
                float rate = bundle.getFloat("float_data");
                onSpeedChanged(rate);
                break;

            // 停止
            case -99007:
                LPLogger.v("PlayerStatisticsReporter", "ON_STOP ext_normal");
                reportStop();
                reportCustomEventAndStop("endplay");
                break;

            // seek
            case -99014:
                LPLogger.v("PlayerStatisticsReporter", "ON_SEEK_TO ext_normal");
                // reportSeek reads the player's position as the new start, so the player must
                // already be at the seek target.
                reportSeek();
                reportCustomEventAndStop("seek");
                break;

            // 播放
            case -99004:
                reportCustomEventAndStop("play");
                break;

            default:
                break;
        }
    }

    // 变速
    public void onSpeedChanged(float rate) {
        // Tiny float differences are ignored. The closing segment carries the old videoRate, and
        // the timer that the next playing-time callback restarts uses the new period.
        if (Math.abs(playbackRate - rate) > 1.0E-8F) {
            LPLogger.v("PlayerStatisticsReporter", "ON_SPEED_CHANGE ext_normal");
            reportCurrentPosition();
            playbackRate = rate;
        }
    }

    @Override
    public void onCDNChange(String videoUrl, String cdn) {
        parseFileType(videoUrl);
        this.cdn = cdn;
        reportCurrentPosition();
    }

    @Override
    public void onVideoDefinitionChange(int definitionType, long memorySize) {
        // As with a CDN change, the closing segment carries the new definition and file size.
        this.definitionType = definitionType;
        this.fileSize = memorySize;
        LPLogger.v("PlayerStatisticsReporter", "onVideoDefinitionChange");
        reportCurrentPosition();
    }

    @Override
    public void onStatusChange(PlayerStatus status) {
        // Other states are ignored; an error closes the segment at the current position and stops
        // the periodic timer.
        if (status == PlayerStatus.STATE_ERROR) {
            reportCurrentPosition();
        }
    }

    /**
     * A running timer keeps its old period; the new value is used from the next
     * startReportInterval and in the duration cap straight away.
     */
    public void setReportInterval(int intervalSeconds) {
        if (intervalSeconds <= 0) {
            return;
        }
        reportIntervalSeconds = intervalSeconds;
    }

    @Override
    public void release() {
        LPLogger.v("PlayerStatisticsReporter", "release \u8865\u4e2a\u4e0a\u62a5");
        reportStop();
    }
}
