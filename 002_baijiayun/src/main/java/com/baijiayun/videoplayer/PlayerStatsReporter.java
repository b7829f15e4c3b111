/*
 * Tracks playback segments of one video-on-demand item and posts each segment to a statistics
 * server through a Retrofit service built in the constructor. onVideoInit and the setters load
 * item, user, CDN, definition and player state; onPlayEvent and the speed, CDN and definition
 * callbacks then open and close segments with startReportInterval and endInterval. While a segment
 * is open, an RxJava interval posts a "normal" report each period; closing posts an "ext_normal"
 * report and stops the timer. sendPayload then moves playBeginTime up to playEndTime so the next
 * segment starts where the last one ended. setInternalPlayer must come before any event that reads
 * the player.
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
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.livebase.utils.net.NetUtils;
import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.interceptor.BJYHttpLoggingInterceptor;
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

public class PlayerStatsReporter implements PlayerStatisticsReporter {
    private static final String TAG = "PlayerStatisticsReporter";

    public APIService apiService;
    public Context context;
    public String userName;
    public String userIdentity;
    public IPlayer player;

    /**
     * statisticsDisposable keeps only the latest request; intervalDisposable is the running report
     * timer, disposed before each restart and on every endInterval.
     */
    public Disposable statisticsDisposable;
    public Disposable intervalDisposable;

    public VideoItem videoItem;
    /**
     * playBeginTime and playEndTime are positions from player.getCurrentPosition that bound the
     * segment being reported.
     */
    public long playBeginTime;
    public long playEndTime;
    public float speed = 1.0f;
    public int networkType;
    public String fileType = "";
    public int definitionType;
    public String cdn;
    public long fileSize;
    /**
     * Default period in seconds, kept when setReportInterval gets a value of zero or less; it also
     * caps each payload's duration.
     */
    public int reportIntervalSeconds = 120;
    public String uuid;
    /**
     * -1 means no group, so sendPayload leaves bjydata unset.
     */
    public int userGroup = -1;
    // seek事件出现后不一定会重新加载，也就不一定会重新上报事件
    // 为了防止上报多次事件，进行标记
    public boolean seeking;
    // 一些操作出现后会调整重新上报间隔或者上报事件，这种操作有：切换视频、切换清晰度、切换CDN、切换倍速
    // 手动seek出现后，不一定会重新加载，也就不一定会上报事件，标记当前是否需要因为seek上报事件
    public boolean seekReportPending;

    public PlayerStatsReporter(Context context) {
        this.context = context;
        // Starts from the shared client's settings so this service adds its logging interceptor
        // without changing the singleton.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        if (BJYPlayerSDK.IS_DEVELOP_MODE) {
            BJYHttpLoggingInterceptor interceptor = new BJYHttpLoggingInterceptor();
            interceptor.setLevel(BJYHttpLoggingInterceptor.Level.BODY);
            okBuilder.addInterceptor(interceptor);
        }

        // EmptyResponseCallAdapterFactory is added before the RxJava2 factory, so Retrofit asks it
        // first for each call's adapter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(buildApiBaseUrl())
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(okBuilder.build())
                .build();
        apiService = retrofit.create(APIService.class);
    }

    @Override
    public void onVideoInit(String videoUrl, VideoItem videoItem, VideoDefinition videoDefinition, String cdn, long fileSize) {
        this.videoItem = videoItem;
        // A reportInterval of zero or less in the item keeps the current period.
        setReportInterval(videoItem.reportInterval);
        definitionType = videoDefinition.getType();
        this.cdn = cdn;
        this.fileSize = fileSize;
        // The uuid from VideoPlayerUtils can later be replaced by one parsed from a player event
        // message.
        uuid = VideoPlayerUtils.getUUID(context);
        parseFileType(videoUrl);
    }

    @Override
    public void needReportSeek() {
        this.seekReportPending = true;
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
    public void setInternalPlayer(IPlayer player) {
        this.player = player;
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        switch (event) {
            // The branches below are named after their log labels; each close ends the segment
            // with an ext_normal report and each open restarts the timer from the current
            // position.
            case -99007:
                LPLogger.v(TAG, "ON_STOP " + "ext_normal");
                endInterval();
                break;
            case -99004:
                // The start position comes from the bundle, clamped to zero, and the network type
                // is sampled only here, so a later network change is not reflected until the next
                // start.
                playEndTime = playBeginTime = Math.max(0, bundle.getInt("int_arg2"));
                networkType = NetUtils.getNetworkType(context);
                LPLogger.v(TAG, "ON_START " + "startInterval");
                startReportInterval();
                break;
            case -99005:
                LPLogger.v(TAG, "ON_PAUSE " + "ext_normal");
                endInterval();
                break;
            case -99006:
                playEndTime = playBeginTime = player.getCurrentPosition();
                LPLogger.v(TAG, "ON_RESUME " + "startInterval");
                startReportInterval();
                break;
            case -99001:
                parseUuid(bundle.getString("string_data"));
                break;
            case -99010:
                // While a seek is pending and marked as seeking, the segment was already closed at
                // the seek, so buffering must not close it again.
                if (seeking && seekReportPending) {
                    // 不需要end
                    return;
                }
                LPLogger.v(TAG, "ON_BUFFERING_START " + "ext_normal");
                endInterval();
                break;
            case -99011:
                // Buffering that ends while paused does not reopen a segment; the resume branch
                // does that.
                if (!player.isPlaying()) {
                    return;
                }
                // After a seek only playBeginTime moves to the new position; both flags are
                // cleared so the next plain buffering closes and reopens as usual.
                if (seeking && seekReportPending) {
                    LPLogger.v(TAG, "ON_BUFFERING_END " + "isSeek startInterval");
                    playBeginTime = player.getCurrentPosition();
                    startReportInterval();
                    seeking = false;
                    seekReportPending = false;
                } else {
                    LPLogger.v(TAG, "ON_BUFFERING_END " + "startInterval");
                    playEndTime = playBeginTime = player.getCurrentPosition();
                    startReportInterval();
                }
                break;
            case -99053:
                float speed = bundle.getFloat("float_data");
                onSpeedChange(speed);
                break;
            case -99013:
                // Only a seek requested through needReportSeek while playing closes the segment,
                // at the pre-seek position, and sets seeking for the buffering branches.
                if (seekReportPending && player.isPlaying()) {
                    LPLogger.v(TAG, "ON_SEEK_TO " + "ext_normal");
                    endInterval();
                    seeking = true;
                }
                break;
            case -99016:
                LPLogger.v(TAG, "ON_PLAY_COMPLETE " + "ext_normal");
                endInterval();
                // Resets both bounds so a later report after completion starts from zero.
                playEndTime = playBeginTime = 0;
                break;
        }
    }

    public void onSpeedChange(float speed) {
        // Compares with a small tolerance so float noise does not restart the timer; the closing
        // report still carries the old speed before the new one sets the period.
        if (Math.abs(this.speed - speed) > 0.00000001f) {
            LPLogger.v(TAG, "ON_SPEED_CHANGE " + "ext_normal");
            endInterval();
            this.speed = speed;
            startReportInterval();
        }
    }

    @Override
    public void onCDNChange(String videoUrl, String cdn) {
        // The CDN and file type are updated before endInterval, so both the closing report and the
        // new timer carry the new values.
        parseFileType(videoUrl);
        this.cdn = cdn;
        endInterval();
        startReportInterval();
    }

    @Override
    public void onVideoDefinitionChange(int definitionType, long fileSize) {
        // As with CDN changes, the closing report already carries the new definition and file
        // size.
        this.definitionType = definitionType;
        this.fileSize = fileSize;
        LPLogger.v(TAG, "onVideoDefinitionChange");
        endInterval();
        startReportInterval();
    }

    /**
     * 当出现异常时要停止上报
     *
     * @param status 播放器状态
     */
    @Override
    public void onStatusChange(PlayerStatus status) {
        if (status == PlayerStatus.STATE_ERROR) {
            endInterval();
        }
    }

    public void setReportInterval(int seconds) {
        if (seconds <= 0) {
            return;
        }
        this.reportIntervalSeconds = seconds;
    }

    @Override
    public void release() {
        LPLogger.v(TAG, "release 补个上报");
        endInterval();
    }

    public final void startReportInterval() {
        // The period shrinks with playback speed so reports keep covering about the same stretch
        // of media: 120 s at speed 2.0 gives 120000 / 2 = 60000 ms.
        long period = (long) (reportIntervalSeconds * 1000L / speed);
        LPLogger.v(TAG, "startReportInterval period=" + period);
        RxUtils.dispose(intervalDisposable);
        intervalDisposable = Observable
                .interval(0, period, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> {
                    playEndTime = player.getCurrentPosition();
                    reportEvent("normal", playBeginTime, playEndTime);
                });
    }

    public final void endInterval() {
        // The segment is reported even when the position did not advance; that case is also logged
        // as an error.
        playEndTime = player.getCurrentPosition();
        if (playEndTime <= playBeginTime) {
            AliYunLogHelper.getInstance().addErrorLog("playEndTime less than playStartTime, ignore it. playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime);
        }
        reportEvent("ext_normal", playBeginTime, playEndTime);
        // The report is built before disposing, so the closing segment is sent even if no tick
        // ran.
        RxUtils.dispose(intervalDisposable);
    }

    public final void reportEvent(String event, long startTime, long endTime) {
        PayloadModel payload = new PayloadModel();
        payload.uuId = uuid;
        payload.type = "video_vod";
        payload.event = event;
        payload.playBeginTime = startTime;
        payload.playEndTime = endTime;
        // Duration is capped at one interval: begin 10000, end 250000 with a 120 s interval gives
        // min(240000, 120000) = 120000.
        payload.duration = Math.min(endTime - startTime, reportIntervalSeconds * 1000L);
        payload.cdn = cdn;
        payload.netType = toNetTypeCode(networkType);
        payload.resolution = definitionToName(definitionType);
        payload.fileType = fileType;
        payload.fileSize = fileSize;
        payload.contentType = 0;
        payload.videoRate = speed;

        sendPayload(event, payload);
    }

    public final String buildApiBaseUrl() {
        String baseUrl;
        // A "www" prefix picks the production or test host by deploy type; a prefix ending in
        // "www" keeps the part before it, so "abcwww" yields "abc" ahead of "click."; any other
        // prefix gets the plain production host.
        if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
            if (BJYPlayerSDK.DEPLOY_TYPE == LPConstants.LPDeployType.Product) {
                baseUrl = "https://" + "click." + BJYPlayerSDK.customEnvironmentSuffix;
            } else {
                baseUrl = "https://" + "test-click." + BJYPlayerSDK.customEnvironmentSuffix;
            }
        } else {
            if (BJYPlayerSDK.customAPIPrefix.endsWith("www")) {
                String prefix = BJYPlayerSDK.customAPIPrefix.substring(0, BJYPlayerSDK.customAPIPrefix.lastIndexOf("www"));
                baseUrl = "https://" + prefix + "click." + BJYPlayerSDK.customEnvironmentSuffix;
            } else {
                baseUrl = "https://" + "click." + BJYPlayerSDK.customEnvironmentSuffix;
            }
        }
        return baseUrl;
    }

    public final void sendPayload(String eventText, PayloadModel payload) {
        // Without an item or with a network type below 2 nothing is sent and playBeginTime is not
        // advanced, so the next report covers the skipped span too.
        if (videoItem == null || networkType < 2) {
            AliYunLogHelper.getInstance().addErrorLog("统计时长出错:" + networkType + "," + (videoItem == null));
            return;
        }
        payload.clientType = 3;
        payload.partnerId = videoItem.videoInfo.partnerId;
        // The item's duration is scaled by 1000 to match the position units of the segment bounds.
        payload.totalTime = videoItem.duration * 1000L;
        payload.videoId = videoItem.videoId;
        payload.guId = videoItem.guid;
        payload.version = "4.8.0-codec";
        payload.userName = userName;
        payload.userIdentity = userIdentity;
        if (userGroup != -1) {
            payload.bjydata = "user_group=" + userGroup;
        }
        LPLogger.v(TAG, "Event " + eventText + ", playBeginTime=" + playBeginTime + ", playEndTime=" + playEndTime + ", duration=" + ((playEndTime - playBeginTime) / 1000f));
        // Advancing the start here is what chains each tick's segment onto the previous one.
        playBeginTime = playEndTime;
        Map<String, String> data = PBJsonUtils.convertRequestJsonToMap(payload);
        // The response body is ignored; failures are only logged, never retried.
        statisticsDisposable = apiService.requestToStatisticsServer(PBUtils.getUAString(context), data)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        responseBody -> {},
                        throwable -> {
                            AliYunLogHelper.getInstance().addErrorLog("统计上报出错:" + throwable.getMessage());
                        });
    }

    public final void parseFileType(String videoUrl) {
        if (videoUrl != null) {
            // Takes the text after the last dot, cut at the first "?": "v.mp4?t=1" gives typeIndex
            // 1, type "mp4?t=1", paramIndex 3, so fileType is "mp4"; with no dot the old fileType
            // is kept.
            int typeIndex = videoUrl.lastIndexOf('.');
            if (typeIndex > 0) {
                String type = videoUrl.substring(typeIndex + 1);
                int paramIndex = type.indexOf("?");
                if (paramIndex > 0) {
                    fileType = videoUrl.substring(typeIndex + 1, typeIndex + paramIndex + 1);
                } else {
                    fileType = videoUrl.substring(typeIndex + 1);
                }
            }
        }
    }

    public final void parseUuid(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Uses the last "uuid=" occurrence; one at index 0 is not accepted by the check below, so
        // "x&uuid=abc" gives "abc" but "uuid=abc" leaves uuid unchanged.
        int typeIndex = message.lastIndexOf("uuid=");
        if (typeIndex > 0) {
            try {
                // Skips "uuid="; a "uuid=" at the end gives an empty uuid.
                uuid = message.substring(typeIndex + 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the network type from NetUtils to the code sent to the statistics server.
     *
     * @param networkType network type
     * @return code of each network type
     */
    public final int toNetTypeCode(int networkType) {
        // Values 2 and 4 both map to 3; any value not listed becomes 0.
        switch (networkType) {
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

    /**
     * Maps definition types 0 to 4 to names; any other value, including an audio-only type, is
     * reported as "audio".
     */
    public final String definitionToName(int definition) {
        switch (definition) {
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

}
