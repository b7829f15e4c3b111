/*
 * Runs one playback room from launch to teardown, in one of three modes picked by the constructor:
 * online playback of a room and session, offline playback of a downloaded package, or mixed
 * playback built from one to three online sub-rooms. Each mode builds an Rx pipeline that fetches
 * room and emoji data or unpacks the local package, gets the signal file, and parses it through a
 * SignalDataLoader. enterRoom stores the launch listener and then subscribes, and the bound player
 * is loaded when the pipeline succeeds. Once bound, the main player's time, status and seek
 * callbacks move the SAEngine and, in mixed mode, switch segments. quitRoom releases players, view
 * models, subscriptions and cache folders, and trims the offline record kept in SharedPreferences.
 */
package com.baijiayun.playback.mocklive;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.livebase.utils.LPKVOSubject;
import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.network.request.PBSDKReportModel;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.ExpressionData;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.mixplayback.PBMixedInfoModel;
import com.baijiayun.playback.bean.mixplayback.PBSubInfoModel;
import com.baijiayun.playback.bean.models.LPKeyFrameModel;
import com.baijiayun.playback.bean.models.LPPlayCloudVideoModel;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.bean.models.imodels.IMediaModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.dataloader.PlayerDataLoader;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.videoplayer.BJYVideoPlayerMixedImpl;
import com.baijiayun.videoplayer.ChatVMImpl;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.OfflineSignalLoader;
import com.baijiayun.videoplayer.OnlineUserManager;
import com.baijiayun.videoplayer.PlaybackContext;
import com.baijiayun.videoplayer.PlaybackDocListVM;
import com.baijiayun.videoplayer.PlaybackReporter;
import com.baijiayun.videoplayer.QuestionAnswerVM;
import com.baijiayun.videoplayer.ShapePresenter;
import com.baijiayun.videoplayer.SignalDataLoader;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnSwitchPlaybackListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PBRoomImpl implements PBRoom, OnLiveRoomListener {

    /**
     * In mixed mode these three fields are overwritten with the current segment's sub-room values
     * by enterMixedRoom and switchPlayback.
     */
    public long roomId;
    public long sessionId;
    public String roomToken;
    /**
     * Room data of the single room or of the current segment. The getters further down treat null
     * as not launched yet and return defaults.
     */
    public PBRoomData roomData;
    public LPSDKContext sdkContext;
    public PlayerDataLoader dataLoader;
    public LPLaunchListener launchListener;
    /**
     * Latest media model per user id, filled by the media streams in subscribeRoomEvents. A later
     * model for the same user replaces the earlier one.
     */
    public Map<String, IMediaModel> mediaModels;
    /**
     * Created on the first call to getObservableOfVideoStatus. The event handlers skip emitting
     * while it is still null.
     */
    public PublishSubject<Boolean> videoStatusSubject;
    /**
     * Holds every long-lived subscription so that quitRoom can dispose them all with one call.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Id of the current presenter. It stays empty until a presenter change arrives, and the media
     * filter reads empty as "follow the teacher's media".
     */
    public final LPKVOSubject<String> presenterIdSubject = new LPKVOSubject<>("");

    public ChatVM chatVM;
    public DocListVM docListVM;
    public OnlineUserVM onlineUserVM;
    public ToolBoxVM toolBoxVM;

    /**
     * Camera state of the presenter's main media; it is ORed with extVideoOn to give the published
     * video status.
     */
    public boolean videoOn;
    /**
     * State of the extra media stream. The clear-cache event resets it to false.
     */
    public boolean extVideoOn;

    public IBJYVideoPlayer player;
    /**
     * Second player for cloud videos that the signal commands. It is kept in step with the main
     * player by the listeners in bindPlayer.
     */
    public IBJYVideoPlayer cloudVideoPlayer;
    /**
     * Selects the offline branch of enterRoom. In offline mode the getters read their values from
     * roomData.videoDownloadModel instead of roomData.
     */
    public boolean isPlaybackOffline;
    /**
     * Per-launch folder for downloaded signal files, named by the current time in milliseconds so
     * that each launch gets its own folder. quitRoom deletes it.
     */
    public File cacheDir;
    /**
     * Parent folder for unpacked offline packages, with one subfolder per OfflineEntry key.
     */
    public File offlinePlaybackDir;
    public List<String> backupPicHosts;
    public String defaultPicHost;

    /**
     * Room info and emoji info both report launch step 1 of 4. This flag lets whichever arrives
     * first report it and makes the other skip it.
     */
    public boolean isReportEmojiStep;

    public String defaultWhiteboardUrl = "http://live-cdn.example/js-sdk/webview-v7/whiteboard/webview.html";
    /**
     * 500 × 1024 × 1024 = 524,288,000 bytes. When the recorded offline entry sizes add up to more
     * than this, quitRoom deletes the least recently used entry's folder.
     */
    private static final long MAX_OFFLINE_SIZE = 500 * 1024 * 1024;
    /**
     * Launch pipeline for online and mixed modes. It is built by the online constructor or by
     * enterMixedRoom and does nothing until subscribed.
     */
    public Observable<PBRoomData> roomObservable;
    public PBMixedInfoModel mixedInfo;
    /**
     * Mixed sub-rooms in play order, each with its own range on the mixed timeline. The list is
     * empty in the other modes, and hasSegments tells the two kinds of time handling apart by
     * that.
     */
    public final List<PBRoomData> segments = new ArrayList<>();
    /**
     * Index of the playing segment. The same index is used into segments, mixedInfo.subInfo and
     * segmentCacheDirs.
     */
    public int segmentIndex = 0;
    /**
     * One signal cache folder per segment, appended by computeMixedOffsets in segment order so
     * that indices match segments.
     */
    public final List<File> segmentCacheDirs = new ArrayList<>();
    public String mixedId;
    public String mixedToken;
    /**
     * Shared loader for mixed mode, used for every segment. The online and offline constructors
     * each create a local loader instead.
     */
    public SignalDataLoader signalLoader;
    /**
     * Set while the next segment's signal is preloading, so that the time listener starts only one
     * preload at a time.
     */
    public boolean isPreLoadNextVideo;
    /**
     * Fid of the cloud video most recently set up. Incoming play commands compare against it to
     * decide between syncing and switching.
     */
    public String cloudVideoFid;
    public OnSwitchPlaybackListener switchNextPlaybackListener;
    public SAEngine saEngine;
    /**
     * Subscription of a segment switch whose signal was already downloaded. It is kept apart from
     * disposables and disposed in quitRoom.
     */
    public Disposable disposable;
    public Observable<PBRoomData> offlineObservable;

    /**
     * Online playback with no session given: delegates with session id 0.
     */
    public PBRoomImpl(Context context, long roomId, String verifyCode) {
        this(context, roomId, 0, verifyCode);
    }

    public PBRoomImpl(Context context, long roomId, long sessionId, String verifyCode) {
        // Delegates with version -1, the same value parseVersionParam returns when a play URL
        // carries no version.
        this(context, roomId, sessionId, -1, verifyCode);
    }

    /**
     * Sets up the online mode without starting any work. The room-info, emoji, signal-download and
     * parse steps are only chained here, and they run when enterRoom subscribes.
     */
    public PBRoomImpl(Context context, long roomId, long sessionId, int version, String verifyCode) {
        this.roomToken = verifyCode;
        this.roomId = roomId;
        this.sessionId = sessionId;
        isPlaybackOffline = false;
        saEngine = new SAEngine();
        sdkContext = new PlaybackContext(context, saEngine);
        // The room registers itself as the context's room listener; getPBRoomListener returns this
        // same object.
        sdkContext.setRoomListener(this);
        dataLoader = PlayerDataLoader.getInstance(context);
        mediaModels = new ConcurrentHashMap<>();
        cacheDir = new File(context.getFilesDir() + File.separator + "baijiacloud/" + System.currentTimeMillis());
        cacheDir.mkdirs();

        AliYunLogHelper.getInstance().setPlaybackRoomInfo(String.valueOf(this.roomId), String.valueOf(this.sessionId))
                .setLiveType(2);
        SignalDataLoader signalDataLoader = new SignalDataLoader(saEngine);
        isReportEmojiStep = false;
        // Room event streams are subscribed now, before enterRoom, so they are already watched
        // while the pipeline runs.
        subscribeRoomEvents();

        // After room info arrives, the partner config is merged and the doc list VM is created;
        // then step 1 is reported if emoji has not done so, and the CDN picture hosts are taken
        // from the partner config when there is one.
        Observable<PBRoomData> roomInfoObservable = dataLoader.getLoadRoomInfoObservable(String.valueOf(this.roomId), this.sessionId, version, this.roomToken)
                .doOnNext(roomData -> {
                    prepareRoom(roomData);
                    AliYunLogHelper.getInstance().addDebugLog("请求回放房间信息，进度25%");
                    if (!isReportEmojiStep) {
                        // launchListener is non-null here because enterRoom stores it before it
                        // subscribes.
                        launchListener.onLaunchSteps(1, 4);
                        isReportEmojiStep = true;
                    }
                    PartnerConfig config = roomData.partnerConfig;
                    if (config != null) {
                        backupPicHosts = config.cdnHostFallbacks;
                        defaultPicHost = config.cdnHostDefault;
                    }
                });

        Observable<ExpressionData> emojiObservable = dataLoader.getEmojiInfoObservable(String.valueOf(roomId))
                .doOnNext(expressionData -> {
                    AliYunLogHelper.getInstance().addDebugLog("请求emoji信息，进度25%");
                    if (!isReportEmojiStep) {
                        launchListener.onLaunchSteps(1, 4);
                        isReportEmojiStep = true;
                    }
                });

        //获取房间信息开始回放
        roomObservable = Observable.zip(roomInfoObservable, emojiObservable, (roomData, expressionData) -> {
            launchListener.onLaunchSteps(2, 4);
            if (expressionData != null) {
                getChatVM().setExpressions(expressionData.expression);
            } else {
                getChatVM().setExpressions(new ArrayList<>());
            }
            AliYunLogHelper.getInstance().addDebugLog("进房间进度50%");
            return roomData;
        }).observeOn(Schedulers.io()).flatMap(it ->
                dataLoader.getDownloadSignalFileObservable(it.signal, cacheDir)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(signal -> {
                            AliYunLogHelper.getInstance().addDebugLog("下载信令，进度75%");
                            launchListener.onLaunchSteps(3, 4);
                            // The field must be set here, because the next flatMap passes the
                            // field roomData, not its lambda argument, to loadRoomData.
                            roomData = it;
                        })).observeOn(Schedulers.io())
                .flatMap(it -> signalDataLoader.loadRoomData(roomData));
    }

    /**
     * Offline mode: roomInfo carries the room's metadata and downloadModel the downloaded signal
     * package. No data loader is used, and launch reports three steps instead of four.
     */
    public PBRoomImpl(Context context, DownloadModel roomInfo, DownloadModel downloadModel) {
        this.isPlaybackOffline = true;
        saEngine = new SAEngine();
        sdkContext = new PlaybackContext(context, saEngine);
        sdkContext.setRoomListener(this);
        mediaModels = new ConcurrentHashMap<>();
        subscribeRoomEvents();

        offlinePlaybackDir = new File(context.getFilesDir() +
                File.separator + "baijiayun/playback/offline");
        // mkdirs returns false when the folder already exists, so false is normal after the first
        // offline launch; the log records both the result and whether the folder exists.
        boolean isCreated = offlinePlaybackDir.mkdirs();
        LPLogger.v("offlinePlaybackDir isCreated=" + isCreated + ", isExist=" + offlinePlaybackDir.exists());

        roomId = roomInfo.roomId;
        sessionId = roomInfo.sessionId;
        // Makes sure exactly one separator joins folder and file name, whether or not targetFolder
        // already ends with one.
        String targetFolder = downloadModel.targetFolder.endsWith(File.separator) ? downloadModel.targetFolder : downloadModel.targetFolder + File.separator;
        String targetFile = targetFolder + downloadModel.targetName;
        AliYunLogHelper.getInstance().setPlaybackRoomInfo(String.valueOf(roomId), String.valueOf(sessionId))
                .setLiveType(2);

        // preferences must be assigned before recordOfflineEntry reads the stored record list.
        preferences = context.getSharedPreferences("playback_offline_record", Context.MODE_PRIVATE);
        // The entry for this room moves to the front of the most-recently-used list that quitRoom
        // persists and trims.
        OfflineEntry offlineEntry = recordOfflineEntry(roomId, sessionId, roomInfo.version);

        //离线回放流程
        offlineObservable = Observable.create((ObservableOnSubscribe<PBRoomData>) emitter -> new OfflineSignalLoader(targetFile, offlinePlaybackDir, roomId, sessionId, roomInfo.version, offlineEntry).loadRoomData(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(preLoadFile -> {
                    launchListener.onLaunchSteps(1, 3);
                    AliYunLogHelper.getInstance().addDebugLog("离线回放，解压信令33%");
                })
                .observeOn(Schedulers.io())
                .flatMap(preLoadFile -> {
                    // The download model and partner config from roomInfo are attached before
                    // parsing, because in offline mode enterRoom and the getters read them from
                    // videoDownloadModel.
                    preLoadFile.videoDownloadModel = roomInfo;
                    preLoadFile.partnerConfig = roomInfo.partnerConfig;
                    SignalDataLoader signalLoader = new SignalDataLoader(saEngine);
                    return signalLoader.loadRoomData(preLoadFile);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(roomData -> {
                    launchListener.onLaunchSteps(2, 3);
                    AliYunLogHelper.getInstance().addDebugLog("离线回放，处理信令66%");
                });
    }

    /**
     * Mixed mode only stores the ids and builds the shared loader. The launch pipeline is built
     * later by enterMixedRoom, once the mixed info has arrived.
     */
    public PBRoomImpl(Context context, String mixedId, String mixedToken) {
        this.mixedId = mixedId;
        this.mixedToken = mixedToken;

        this.isPlaybackOffline = false;
        saEngine = new SAEngine();
        sdkContext = new PlaybackContext(context, saEngine);
        sdkContext.setRoomListener(this);
        dataLoader = PlayerDataLoader.getInstance(context);
        mediaModels = new ConcurrentHashMap<>();

        signalLoader = new SignalDataLoader(saEngine);
        isReportEmojiStep = false;
        subscribeRoomEvents();
    }

    /**
     * Each change of the doc list triggers a fetch of the room outline for the doc ids joined so
     * far, and the result is handed back to the doc list VM.
     */
    public final void subscribeDocList() {
        disposables.add(
                docListVM.getObservableOfDocListChanged()
                        .toObservable()
                        .flatMap(docListModels -> dataLoader.getRoomOutline(roomId, roomToken, saEngine.getJoinedDocIds()))
                        .subscribe(docListModels -> docListVM.handleRoomOutlineList(docListModels))
        );
    }

    /**
     * Each doc id the engine knows is looked up as a cloud video item and registered in the
     * context, where playCloudVideo later finds it by fid.
     */
    public final void loadCloudVideos() {
        disposables.add(
                // Deferred so the fids are read on the io thread, after the signal file is parsed.
                Observable.defer(() -> Observable.fromIterable(saEngine.getDocIds()))
                        .flatMap(signalItem -> dataLoader.getCloudVideoItem(String.valueOf(roomId), signalItem, roomToken))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(cloudVideoItem -> sdkContext.addCloudVideoInfo(cloudVideoItem))
        );
    }

    //上报sdk版本
    public final void reportSdkUsage() {
        // Builds the report from roomData's video info and partner config, so it may only run
        // after launch has set roomData. It is posted to the partner's report URL plus
        // "/sdkreport".
        PBSDKReportModel reportModel = new PBSDKReportModel(sdkContext.getContext());
        reportModel.sdkName = "BJVideoPlayerCore";
        reportModel.sdkVersion = "4.8.0-codec";
        reportModel.appBuildVersion = "release-" + reportModel.appVersion;
        reportModel.partnerId = String.valueOf(roomData.videoInfo.partnerId);
        reportModel.videoId = String.valueOf(roomData.videoInfo.videoId);
        reportModel.roomId = String.valueOf(this.roomId);
        reportModel.sessionId = String.valueOf(this.sessionId);
        reportModel.clipVersion = roomData.version;
        reportModel.roomType = roomData.partnerConfig.roomType;

        String baseUrl = roomData.partnerConfig.reportSDKUrl + "/sdkreport";
        PlaybackReporter.getInstance().reportSdkVersion(baseUrl, reportModel);
    }

    /**
     * Maps a mixed-timeline position into the current segment's own timeline by subtracting that
     * segment's start. For example, with segments of 600 and 900 and segmentIndex 1, position 750
     * becomes 150. Without segments the position is returned unchanged. The result depends on
     * segmentIndex, not on which segment the position falls in.
     */
    public final int toSegmentPosition(int position) {
        if (hasSegments()) {
            return (int) (position - segments.get(segmentIndex).mixedStartTime);
        } else {
            return position;
        }
    }

    public final boolean hasSegments() {
        return !segments.isEmpty();
    }

    /**
     * The caller sets segmentIndex first. The engine is stopped, the listener is told a switch is
     * starting, and roomData, token, room id and session are swapped to that segment. If its
     * signal is already downloaded (preloaded or visited before) it is only parsed again;
     * otherwise it is downloaded into the segment's cache folder first. Both paths end in
     * applySwitchedRoom on the main thread.
     */
    public final void switchPlayback(SwitchPlaybackCallback callback) {
        saEngine.stop();
        if (switchNextPlaybackListener != null) {
            switchNextPlaybackListener.onSwitchPlaybackReady();
        }
        roomData = segments.get(segmentIndex);
        PBSubInfoModel model = mixedInfo.subInfo.get(segmentIndex);
        roomToken = model.token;
        // Long.parseLong throws NumberFormatException when the sub-room ids are not numeric.
        roomId = Long.parseLong(model.roomId);
        sessionId = Long.parseLong(model.sessionId);
        if (roomData.isSignalLoadSuccess) {
            disposable = signalLoader.loadRoomData(roomData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(preLoadFile -> {
                        applySwitchedRoom(preLoadFile, callback);
                    });
        } else {
            disposables.add(dataLoader.getDownloadSignalFileObservable(roomData.signal, segmentCacheDirs.get(segmentIndex))
                    .flatMap(it -> signalLoader.loadRoomData(roomData))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pbRoomData -> {
                        pbRoomData.isSignalLoadSuccess = true;
                        applySwitchedRoom(pbRoomData, callback);
                    }, throwable -> AliYunLogHelper.getInstance().addErrorLog("切换回放下载信令失败:" + throwable.getMessage()))
            );
        }
    }

    /**
     * Releases the chat and doc list VMs, loads the segment's video item into the main player, and
     * then notifies the callback first and the switch listener second.
     */
    public final void applySwitchedRoom(PBRoomData preLoadFile, SwitchPlaybackCallback callback) {
        if (docListVM != null) {
            docListVM.release();
        }
        if (chatVM != null) {
            chatVM.release();
        }
        preLoadFile.isSignalLoadSuccess = true;
        if (player instanceof BJYVideoPlayerMixedImpl) {
            ((BJYVideoPlayerMixedImpl) player).disableMixedLookup();
        }
        player.setupOnlineVideoWithVideoItem(preLoadFile);
        if (callback != null) {
            callback.onSwitchPlaybackSuccess();
        }
        if (switchNextPlaybackListener != null) {
            switchNextPlaybackListener.onSwitchPlaybackSuccess();
        }
    }

    /**
     * Linear scan with inclusive bounds. For ranges [0,600] and [600,1500], position 600 matches
     * index 0 because the first range is checked first. A position in no range is logged and falls
     * back to index 0.
     */
    public final int findSegmentIndex(int position) {
        for (int i = 0; i < segments.size(); i++) {
            PBRoomData roomData = segments.get(i);
            if (position >= roomData.mixedStartTime && position <= roomData.mixedEndTime) {
                return i;
            }
        }
        AliYunLogHelper.getInstance().addErrorLog("没找到对应的回放");
        return 0;
    }

    /**
     * Two passes over the segments. The first totals the durations and copies the mixed title into
     * each segment; the second gives each segment a contiguous range. For example, durations 600,
     * 900 and 300 give a total of 1800 and ranges [0,600], [600,1500] and [1500,1800]. A
     * non-numeric mixed id leaves mixId at 0.
     */
    public final void computeMixedOffsets(Context context) {
        long duration = 0;
        long mixId = 0;
        try {
            mixId = Long.parseLong(mixedInfo.id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        for (PBRoomData roomData : segments) {
            roomData.videoInfo.title = mixedInfo.title;
            duration += roomData.duration;
        }
        long offset = 0;
        for (PBRoomData roomData : segments) {
            roomData.mixedId = mixId;
            roomData.mixedDuration = duration;
            roomData.mixedStartTime = offset;
            roomData.mixedEndTime = offset + roomData.duration;
            offset += roomData.duration;
            // Each segment caches its signal in a folder named by its video id, appended in
            // segment order to keep indices aligned with segments.
            File cacheDir = new File(context.getFilesDir() + File.separator + "baijiacloud/" + roomData.videoId);
            cacheDir.mkdirs();
            segmentCacheDirs.add(cacheDir);
        }
    }

    /**
     * Does nothing for a fid that loadCloudVideos has not registered. Otherwise the cloud player
     * is set up, given the commanded rate and seek time, and the fid is remembered.
     */
    public final void playCloudVideo(LPPlayCloudVideoModel model) {
        VideoItem videoInfo = sdkContext.getCloudVideoInfo(model.fid);
        if (videoInfo != null) {
            cloudVideoPlayer.setupOnlineVideoWithVideoItem(videoInfo);
            cloudVideoPlayer.setPlayRate(model.playbackRate);
            cloudVideoPlayer.seek(model.currentTime);
            cloudVideoFid = model.fid;
            // Pauses the cloud video as soon as it starts while the main player is not playing, so
            // it never runs ahead of a paused main video.
            cloudVideoPlayer.addOnPlayerStatusChangeListener(code -> {
                if (code == PlayerStatus.STATE_STARTED && !player.isPlaying()) {
                    cloudVideoPlayer.pause();
                }
            });
        }
    }

    /**
     * Subscribes to the room streams that feed presenter, video-status and cloud-video state.
     * Media models are recorded per user, and the presenter's media, or the teacher's when there
     * is no presenter, sets videoOn. The extra stream sets extVideoOn, a clear-cache event resets
     * it, and presenter changes re-emit the new presenter's state. Cloud video commands drive
     * cloudVideoPlayer.
     */
    public final void subscribeRoomEvents() {
        disposables.add(
                sdkContext.getRoomServer().getObservableOfMedia()
                        .mergeWith(sdkContext.getRoomServer().getObservableOfMediaRepublish())
                        .map(lpMediaModel -> {
                            // Every media model is recorded before filtering, so that a later
                            // presenter change can look up users whose media was filtered out at
                            // the time.
                            mediaModels.put(lpMediaModel.getUser().getUserId(), lpMediaModel);
                            return lpMediaModel;
                        })
                        .filter(lpMediaModel -> (TextUtils.isEmpty(presenterIdSubject.getParameter())
                                && lpMediaModel.getUser().getType() == LPConstants.LPUserType.Teacher)
                                || presenterIdSubject.getParameter().equals(lpMediaModel.getUser().getUserId()))
                        .throttleLast(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(media -> {
                            videoOn = media.videoOn;
                            if (videoStatusSubject != null) {
                                videoStatusSubject.onNext(videoOn || extVideoOn);
                            }
                        })
        );
        disposables.add(
                sdkContext.getRoomServer().getObservableOfMediaExt()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mediaExt -> {
                            // Only the video state is updated here; the OR with videoOn publishes
                            // a single combined status.
                            extVideoOn = mediaExt.videoOn;
                            if (videoStatusSubject != null) {
                                videoStatusSubject.onNext(videoOn || extVideoOn);
                            }
                        })
        );
        disposables.add(
                sdkContext.getGlobalVM().getMockClearCacheSubject()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> extVideoOn = false)
        );
        disposables.add(
                sdkContext.getRoomServer().getObservableOfPresenterChange()
                        .throttleLast(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(lpPresenterChangeModel -> {
                            // The presenter id is stored even when that user has no media model
                            // yet. The filter below only decides whether a video status is
                            // emitted.
                            presenterIdSubject.setParameter(lpPresenterChangeModel.presenterId);
                            return lpPresenterChangeModel;
                        }).filter(lpPresenterChangeModel -> mediaModels.containsKey(lpPresenterChangeModel.presenterId))
                        .subscribe(lpPresenterChangeModel -> {
                            if (videoStatusSubject != null) {
                                IMediaModel mediaModel = mediaModels.get(presenterIdSubject.getParameter());
                                if (mediaModel != null) {
                                    videoStatusSubject.onNext(mediaModel.isVideoOn() || extVideoOn);
                                }
                            }
                        }));
        disposables.add(
                sdkContext.getGlobalVM().getPlayCloudVideoSubject()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(lpPlayCloudVideoModel -> {
                            // Cloud video command status: 0 stops, 1 plays or syncs the given fid,
                            // 2 pauses, and other values are ignored. Cases 0 and 1 call
                            // cloudVideoPlayer directly, so bindCloudVideoPlayer must have been
                            // called before they arrive.
                            switch (lpPlayCloudVideoModel.status) {
                                case 0:
                                    if (cloudVideoPlayer.isPlaying()) {
                                        cloudVideoPlayer.stop();
                                    }
                                    break;
                                case 1:
                                    if (lpPlayCloudVideoModel.fid.equals(cloudVideoFid)) {
                                        if (cloudVideoPlayer.isPlaying()) {
                                            int currentPosition = cloudVideoPlayer.getCurrentPosition();
                                            // Only drift of more than 5 causes a seek: at position
                                            // 100, a command time of 103 is left alone and 106
                                            // seeks.
                                            if (Math.abs(currentPosition - lpPlayCloudVideoModel.currentTime) > 5) {
                                                cloudVideoPlayer.seek(lpPlayCloudVideoModel.currentTime);
                                            }
                                            float playRate = cloudVideoPlayer.getPlayRate();
                                            if (playRate != lpPlayCloudVideoModel.playbackRate) {
                                                cloudVideoPlayer.setPlayRate(lpPlayCloudVideoModel.playbackRate);
                                            }
                                        } else {
                                            if (cloudVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
                                                break;
                                            }
                                            // A paused cloud video resumes at the commanded time
                                            // and rate. Any other state that is neither
                                            // initialized nor paused sets the video up again
                                            // through playCloudVideo.
                                            if (cloudVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_PAUSED) {
                                                cloudVideoPlayer.play(lpPlayCloudVideoModel.currentTime);
                                                cloudVideoPlayer.setPlayRate(lpPlayCloudVideoModel.playbackRate);
                                            } else {
                                                playCloudVideo(lpPlayCloudVideoModel);
                                            }
                                        }
                                    } else {
                                        // A command for a different fid stops the current cloud
                                        // video and starts the requested one.
                                        cloudVideoPlayer.stop();
                                        playCloudVideo(lpPlayCloudVideoModel);
                                    }
                                    break;
                                case 2:
                                    if (cloudVideoPlayer != null) {
                                        cloudVideoPlayer.pause();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }));
    }

    public final List<LPExpressionModel> loadExpressions(PBRoomData roomModel) {
        List<LPExpressionModel> result = new ArrayList<>();
        PBRoomData.FileUrl expression = roomModel.signal.expression;
        if (expression == null) {
            return result;
        }
        String expressionString = PBJsonUtils.getJsonFileAsString(expression.localFile);
        if (TextUtils.isEmpty(expressionString)) {
            return result;
        }
        LPShortResult<ExpressionData> model = PBJsonUtils.gson
                .fromJson(expressionString, new TypeToken<LPShortResult<ExpressionData>>() {
                }.getType());
        result = model.data.expression;
        if (isPlaybackOffline) {
            String expressionDir = roomModel.signal.expressionDir.localFile + File.separator;
            for (LPExpressionModel expressionModel : result) {
                String url = expressionModel.url;
                int len = url.length();
                if (len > 3) {
                    String format = url.substring(len - 4);  //.png .jpg .gif
                    expressionModel.url = "file:" + File.separator + File.separator + expressionDir + expressionModel.key + format;
                }
            }
        }
        return result;
    }

    public SharedPreferences preferences;
    /**
     * Most-recently-used list of offline rooms, newest first. It is persisted as JSON under
     * "playback_record" only in quitRoom.
     */
    public LinkedList<OfflineEntry> offlineEntries = new LinkedList<>();

    /**
     * Reloads the stored list, then moves this room's key to the front. Since OfflineEntry
     * equality uses only the key, indexOf finds an earlier record whatever its size, and that
     * record is replaced by the new entry.
     */
    public final OfflineEntry recordOfflineEntry(long roomId, long sessionId, int version) {
        offlineEntries.clear();
        String string = preferences.getString("playback_record", "");
        if (!TextUtils.isEmpty(string)) {
            offlineEntries = PBJsonUtils.gson.fromJson(string, new TypeToken<LinkedList<OfflineEntry>>() {
            }.getType());
        }

        // The key is the name OfflineSignalLoader gives the room's folder: the room id, then the
        // session id and the version, each joined by an underscore when positive. For example,
        // room 123 with session 45 and version 2 gives "123_45_2", and session 0, version 0 "123".
        String key = String.valueOf(roomId);
        if (sessionId > 0) {
            key += ("_" + sessionId);
        }
        if (version > 0) {
            key += ("_" + version);
        }
        OfflineEntry offlineEntry = new OfflineEntry(key, 0);
        int idx = offlineEntries.indexOf(offlineEntry);
        if (idx != -1) {
            offlineEntries.remove(idx);
        }
        offlineEntries.addFirst(offlineEntry);
        return offlineEntry;
    }

    /**
     * Uses the first sub-room's ids and token for the room info and emoji requests, then builds
     * one of three pipelines by the number of sub-rooms. With one, no segments exist and it acts
     * like plain online playback. With two or three, all room infos are zipped, segments and
     * offsets are built, and the first segment's signal is downloaded. It subscribes right away,
     * because enterRoom has already started launch.
     */
    public final void enterMixedRoom(PBMixedInfoModel result) {
        mixedInfo = result;
        PBSubInfoModel model = mixedInfo.subInfo.get(0);
        roomToken = model.token;
        roomId = Long.parseLong(model.roomId);
        sessionId = Long.parseLong(model.sessionId);
        AliYunLogHelper.getInstance().setPlaybackRoomInfo(String.valueOf(roomId), String.valueOf(sessionId))
                .setLiveType(2);

        // The version comes from the sub-room's play URL, and -1 is passed when there is none.
        int vParam = parseVersionParam(model.playUrl);
        Observable<PBRoomData> roomObservable = dataLoader.getLoadRoomInfoObservable(String.valueOf(roomId), sessionId, vParam, roomToken)
                .doOnNext(roomData -> {
                    prepareRoom(roomData);
                    AliYunLogHelper.getInstance().addDebugLog("getRoomInfo success,enterRoom 1/4");
                    if (!isReportEmojiStep) {
                        launchListener.onLaunchSteps(1, 4);
                        isReportEmojiStep = true;
                    }
                    PartnerConfig config = roomData.partnerConfig;
                    if (config != null) {
                        backupPicHosts = config.cdnHostFallbacks;
                        defaultPicHost = config.cdnHostDefault;
                    }
                });
        Observable<ExpressionData> emojiObservable = dataLoader.getEmojiInfoObservable(String.valueOf(roomId))
                .doOnNext(expressionData -> {
                    AliYunLogHelper.getInstance().addDebugLog("getEmojiInfo success,enterRoom 1/4");
                    if (!isReportEmojiStep) {
                        launchListener.onLaunchSteps(1, 4);
                        isReportEmojiStep = true;
                    }
                });

        // A single sub-room leaves segments empty and makes its own time-named cacheDir, because
        // the mixed constructor creates none.
        if (mixedInfo.subInfo.size() == 1) {
            this.roomObservable = Observable.zip(roomObservable, emojiObservable, (roomData, expressionData) -> {
                launchListener.onLaunchSteps(2, 4);
                if (expressionData != null) {
                    getChatVM().setExpressions(expressionData.expression);
                } else {
                    getChatVM().setExpressions(new ArrayList<>());
                }
                segments.clear();
                cacheDir = new File(sdkContext.getContext().getFilesDir() + File.separator + "baijiacloud/" + System.currentTimeMillis());
                cacheDir.mkdirs();
                return roomData;
            }).observeOn(Schedulers.io()).flatMap((resultUrl) ->
                    dataLoader.getDownloadSignalFileObservable(resultUrl.signal, cacheDir)
                            .observeOn(AndroidSchedulers.mainThread()).doOnNext(signal -> {
                                AliYunLogHelper.getInstance().addDebugLog("downloadSignal enterRoom 3/4");
                                launchListener.onLaunchSteps(3, 4);
                                // Marking the signal as loaded lets a later switch back to this
                                // room data skip the download.
                                resultUrl.isSignalLoadSuccess = true;
                                this.roomData = resultUrl;
                            })
            ).observeOn(Schedulers.io()).flatMap(it -> signalLoader.loadRoomData(roomData));

        } else if (mixedInfo.subInfo.size() == 2) {
            PBSubInfoModel model1 = mixedInfo.subInfo.get(1);
            Observable<PBRoomData> roomObservable1 = dataLoader.getLoadRoomInfoObservable(String.valueOf(model1.roomId), Long.parseLong(model1.sessionId), parseVersionParam(model1.playUrl), model1.token);
            this.roomObservable = Observable.zip(roomObservable, roomObservable1, emojiObservable,
                    (result1, result2, expressionData) -> {
                        launchListener.onLaunchSteps(2, 4);
                        if (expressionData != null) {
                            getChatVM().setExpressions(expressionData.expression);
                        } else {
                            getChatVM().setExpressions(new ArrayList<>());
                        }
                        segments.clear();
                        segments.add(result1);
                        segments.add(result2);
                        // computeMixedOffsets must run here, because the flatMap that follows
                        // reads segmentCacheDirs.get(0), which it fills.
                        computeMixedOffsets(sdkContext.getContext());
                        return result1;
                    }).observeOn(Schedulers.io())
                    .flatMap(results -> dataLoader.getDownloadSignalFileObservable(results.signal, segmentCacheDirs.get(0))
                            .observeOn(AndroidSchedulers.mainThread()).doOnNext(signal -> {
                                AliYunLogHelper.getInstance().addDebugLog("downloadSignal enterRoom 3/4");
                                launchListener.onLaunchSteps(3, 4);
                                results.isSignalLoadSuccess = true;
                                roomData = results;
                            })
                    ).observeOn(Schedulers.io())
                    .flatMap(it -> signalLoader.loadRoomData(roomData));
        } else if (mixedInfo.subInfo.size() == 3) {
            PBSubInfoModel model1 = mixedInfo.subInfo.get(1);
            PBSubInfoModel model2 = mixedInfo.subInfo.get(2);
            Observable<PBRoomData> roomObservable1 = dataLoader.getLoadRoomInfoObservable(String.valueOf(model1.roomId), Long.parseLong(model1.sessionId), parseVersionParam(model1.playUrl), model1.token);
            Observable<PBRoomData> roomObservable2 = dataLoader.getLoadRoomInfoObservable(String.valueOf(model2.roomId), Long.parseLong(model2.sessionId), parseVersionParam(model2.playUrl), model2.token);
            this.roomObservable = Observable.zip(roomObservable, roomObservable1, roomObservable2, emojiObservable,
                    (result1, result2, result3, expressionData) -> {
                        launchListener.onLaunchSteps(2, 4);
                        if (expressionData != null) {
                            getChatVM().setExpressions(expressionData.expression);
                        } else {
                            getChatVM().setExpressions(new ArrayList<>());
                        }
                        segments.clear();
                        segments.add(result1);
                        segments.add(result2);
                        segments.add(result3);
                        computeMixedOffsets(sdkContext.getContext());
                        AliYunLogHelper.getInstance().addDebugLog("进房间进度50%");
                        return result1;
                    }).observeOn(Schedulers.io())
                    .flatMap(results -> dataLoader.getDownloadSignalFileObservable(results.signal, segmentCacheDirs.get(0))
                            .observeOn(AndroidSchedulers.mainThread()).doOnNext(signal -> {
                                AliYunLogHelper.getInstance().addDebugLog("下载信令，进度75%");
                                launchListener.onLaunchSteps(3, 4);
                                results.isSignalLoadSuccess = true;
                                roomData = results;
                            })
                    ).observeOn(Schedulers.io())
                    .flatMap(it -> signalLoader.loadRoomData(roomData));
        } else {
            String msg = "合并回放数量出错";
            AliYunLogHelper.getInstance().addErrorLog(msg);
            throw new RuntimeException(msg);
        }

        // On success the player is loaded with the first segment and launch completes. Unlike the
        // plain online path, the doc list and cloud video loading are not started.
        disposables.add(this.roomObservable.onTerminateDetach().observeOn(AndroidSchedulers.mainThread()).subscribe(locals -> {
            player.setupOnlineVideoWithVideoItem(locals);
            launchListener.onLaunchSteps(4, 4);
            launchListener.onLaunchSuccess(PBRoomImpl.this);
            AliYunLogHelper.getInstance().addDebugLog("在线进入房间成功");
            reportSdkUsage();
            updateWhiteboardUrl(locals);
        }, throwable -> {
            LPError error = PBUtils.convertException(throwable);
            if (launchListener != null) {
                launchListener.onLaunchError(error);
            } else {
                AliYunLogHelper.getInstance().addErrorLog("lpLaunchListener == null");
            }
            AliYunLogHelper.getInstance().addErrorLog("进入房间失败,code:" + error.getCode() + " msg:" + error.getMessage());
        }));
    }

    /**
     * Returns the "version" query parameter of the play URL as an int, for example 3 for a URL
     * ending "?version=3". It returns -1 when the URL or parameter is empty or the value is not an
     * integer.
     */
    public final int parseVersionParam(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        Uri uri = Uri.parse(playUrl);
        String p = uri.getQueryParameter("version");
        if (TextUtils.isEmpty(p)) {
            return -1;
        }
        int vParam = -1;
        try {
            vParam = Integer.parseInt(p);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return vParam;
    }

    /**
     * getDocListVM is called for its side effect: it makes sure the doc list VM exists before the
     * signal is parsed.
     */
    public final void prepareRoom(PBRoomData roomData) {
        roomData.partnerConfig.mergeConfig();
        getDocListVM();
    }

    /**
     * The partner's "whiteboard_webview_url" overrides the default whiteboard URL only when it is
     * non-empty.
     */
    public final void updateWhiteboardUrl(PBRoomData roomData) {
        PartnerConfig config = roomData.partnerConfig;
        String whiteboardUrl = config.getStringConfig("whiteboard_webview_url");
        if (!TextUtils.isEmpty(whiteboardUrl)) {
            defaultWhiteboardUrl = whiteboardUrl;
        }
    }

    @Override
    public void enterRoom(LPLaunchListener listener) {
        launchListener = listener;
        if (!TextUtils.isEmpty(mixedId) && !TextUtils.isEmpty(mixedToken)) {
            disposables.add(dataLoader.getPBMixedInfoObservable(mixedId, mixedToken)
                    .filter(pbMixedInfoModel -> !pbMixedInfoModel.subInfo.isEmpty())
                    .subscribe(this::enterMixedRoom, throwable -> {
                        LPError error = PBUtils.convertException(throwable);
                        if (launchListener != null) {
                            launchListener.onLaunchError(error);
                        } else {
                            AliYunLogHelper.getInstance().addErrorLog("lpLaunchListener == null");
                        }
                        AliYunLogHelper.getInstance().addErrorLog("获取回放合并出错:" + throwable.getMessage() + throwable);
                    }));
        } else if (isPlaybackOffline) {
            disposables.add(offlineObservable.subscribe(roomData -> {
                PBRoomImpl.this.roomData = roomData;
                // invalidTs is in seconds and 0 means no expiry. For example, invalidTs 1000 with
                // the current time at 2000 seconds ends launch with error -2010 before the player
                // is set up.
                long invalidTs = roomData.videoDownloadModel.invalidTs;
                long currentTs = System.currentTimeMillis() / 1000;
                if (invalidTs != 0 && invalidTs < currentTs) {
                    if (launchListener != null) {
                        launchListener.onLaunchError(LPError.getNewError(-2010));
                    } else {
                        AliYunLogHelper.getInstance().addErrorLog("下载的回放已过有效期");
                    }
                    return;
                }
                if (roomData.videoDownloadModel != null) {
                    player.setupLocalVideoWithDownloadModel(roomData.videoDownloadModel);
                }
                // In offline mode the expressions come from the unpacked package rather than the
                // network, with their URLs rewritten to local files.
                getChatVM().setExpressions(loadExpressions(roomData));
                launchListener.onLaunchSteps(3, 3);
                launchListener.onLaunchSuccess(PBRoomImpl.this);
                AliYunLogHelper.getInstance().addDebugLog("离线回放，进房间成功100%");
            }, throwable -> {
                LPError error = PBUtils.convertException(throwable);
                if (launchListener != null) {
                    launchListener.onLaunchError(error);
                } else {
                    AliYunLogHelper.getInstance().addErrorLog("lpLaunchListener == null");
                }
                AliYunLogHelper.getInstance().addErrorLog("离线回放进房间失败,code:" + error.getCode() + " msg:" + error.getMessage());
            }));
        } else {
            // On success the player is set up and success reported before the whiteboard URL, SDK
            // report and log config. Doc list and cloud video loading start last, because they
            // read doc ids from the parsed signal.
            disposables.add(roomObservable.onTerminateDetach().observeOn(AndroidSchedulers.mainThread()).subscribe(locals -> {
                player.setupOnlineVideoWithVideoItem(locals);
                launchListener.onLaunchSteps(4, 4);
                launchListener.onLaunchSuccess(PBRoomImpl.this);
                updateWhiteboardUrl(locals);
                reportSdkUsage();
                AliYunLogHelper.getInstance().setConfig(locals.partnerConfig.getStringConfig("dashboard_log_upload_url"),
                        locals.partnerConfig.getIntConfig("ali_log_level"));
                AliYunLogHelper.getInstance().addDebugLog("在线进入房间成功");
                subscribeDocList();
                loadCloudVideos();
            }, throwable -> {
                LPError error = PBUtils.convertException(throwable);
                if (launchListener != null) {
                    launchListener.onLaunchError(error);
                } else {
                    AliYunLogHelper.getInstance().addErrorLog("lpLaunchListener == null");
                }
                AliYunLogHelper.getInstance().addErrorLog("进入房间失败,code:" + error.getCode() + " msg:" + error.getMessage());
            }));
        }
    }

    @Override
    public void bindPlayer(IBJYVideoPlayer player) {
        this.player = player;
        player.addOnPlayingTimeChangeListener((currentTime, totalTime) -> {
            if (hasSegments()) {
                // Times outside the current segment are skipped, so the engine is not fed a
                // position from another segment while a switch is pending.
                if (findSegmentIndex(currentTime) == segmentIndex) {
                    int segmentSize = segments.size();
                    int currentIndex = segmentIndex;
                    // The next index wraps around, so the last of three segments (index 2)
                    // preloads segment 0.
                    int nextIndex = (currentIndex + 1) % segmentSize;
                    PBRoomData preRoomData = segments.get(currentIndex);
                    PBRoomData nextRoomData = segments.get(nextIndex);
                    if (!isPreLoadNextVideo && !nextRoomData.isSignalLoadSuccess
                            && preRoomData.mixedEndTime - currentTime <= 60) {
                        isPreLoadNextVideo = true;//预加载下一个回放
                        disposables.add(dataLoader.getDownloadSignalFileObservable(nextRoomData.signal, segmentCacheDirs.get(nextIndex))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(signal -> {
                                    Log.d("PBRoom", "预加载下一个回放完成:" + segmentCacheDirs.get(nextIndex).getName());
                                    nextRoomData.isSignalLoadSuccess = true;
                                    isPreLoadNextVideo = false;
                                }, throwable -> {
                                    isPreLoadNextVideo = false;
                                    AliYunLogHelper.getInstance().addErrorLog("预加载下一个回放失败:" + throwable.getMessage());
                                }));
                    }
                    saEngine.updatePosition(toSegmentPosition(currentTime));
                }
            } else {
                saEngine.updatePosition(currentTime);
            }
        });
        player.addOnPlayerStatusChangeListener(code -> {
            switch (code) {
                // The cloud video follows the main player: stopped on error or completion, resumed
                // from pause on start, and paused when the main player pauses.
                case STATE_ERROR:
                    if (cloudVideoPlayer != null) {
                        cloudVideoPlayer.stop();
                    }
                    break;
                case STATE_STARTED:
                    if (cloudVideoPlayer != null && cloudVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_PAUSED) {
                        cloudVideoPlayer.play();
                    }
                    break;
                case STATE_PAUSED:
                    if (cloudVideoPlayer != null && cloudVideoPlayer.isPlaying()) {
                        cloudVideoPlayer.pause();
                    }
                    break;
                case STATE_PLAYBACK_COMPLETED:
                    if (cloudVideoPlayer != null) {
                        cloudVideoPlayer.stop();
                    }
                    // In mixed mode completion moves to the next segment, wrapping after the last.
                    // wasPlaying is read before the switch. After the last segment the player
                    // loops from the new segment's start when looping is supported and pauses
                    // otherwise; other segments seek to the next start.
                    if (hasSegments()) {
                        int segmentSize = segments.size();
                        boolean isLastSegment = segmentIndex == (segmentSize - 1);
                        boolean wasPlaying = player.isPlaying();
                        segmentIndex = (segmentIndex + 1) % segmentSize;
                        switchPlayback(() -> {
                            if (isLastSegment) {
                                if (player.getSupportLooping()) {
                                    player.play((int) segments.get(segmentIndex).mixedStartTime);
                                } else {
                                    player.pause();
                                }
                            } else {
                                player.seek((int) segments.get(segmentIndex).mixedStartTime);
                            }
                            if (!wasPlaying) {
                                player.pause();
                            }
                            saEngine.seek(-1, 0);
                        });
                    }
                    break;
            }
        });
        // Both times of a finished seek are turned into the current segment's own timeline before
        // they reach the engine.
        player.addOnSeekCompleteListener((sourceTime, seekSuccessTime) -> saEngine.seek(toSegmentPosition(sourceTime), toSegmentPosition(seekSuccessTime)));
        player.addOnSeekSwitchVideoListener((oldSeekTime, newSeekTime) -> {
            // A seek that stays inside the current segment needs no switch; otherwise the new
            // segment is loaded and then sought to the requested time, keeping the earlier paused
            // state. The seek's completion tells the new signal session, through the listener
            // above.
            int newIndex = findSegmentIndex(newSeekTime);
            if (newIndex == segmentIndex) {
                return;
            }
            // segmentIndex is set before switchPlayback because that method reads it to pick the
            // room data and sub-room.
            segmentIndex = newIndex;
            boolean wasPlaying = player.isPlaying();
            switchPlayback(() -> {
                player.seek(newSeekTime);
                if (!wasPlaying) {
                    player.pause();
                }
            });
        });
    }

    @Override
    public void bindCloudVideoPlayer(IBJYVideoPlayer player) {
        cloudVideoPlayer = player;
    }

    @Override
    public IBJYVideoPlayer getPlayer() {
        return player;
    }

    @Override
    public String getAudioUrl() {
        return roomData == null ? null : roomData.audioUrl;
    }

    @Override
    public String getPackageSignalFile() {
        if (roomData != null && roomData.packageSignal != null) {
            return roomData.packageSignal.packageUrl;
        }
        return null;
    }

    /**
     * The subject is created on the first call and shared by later calls; each call returns a new
     * throttled view that keeps the last value of each 500 ms window. Statuses emitted before the
     * first call are not stored.
     */
    @Override
    public Observable<Boolean> getObservableOfVideoStatus() {
        if (videoStatusSubject == null) {
            videoStatusSubject = PublishSubject.create();
        }
        return videoStatusSubject.throttleLast(500, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<IUserModel> getObservableOfPresenterChange() {
        // Emits the user of each new presenter, skipping presenter ids that have no recorded media
        // model.
        return presenterIdSubject.newObservableOfParameterChanged()
                .toObservable()
                .filter(s -> mediaModels.get(s) != null)
                .map(s -> {
                    IMediaModel lpMediaModel = mediaModels.get(s);
                    return lpMediaModel == null ? getTeacherUser() : lpMediaModel.getUser();
                });
    }

    @Override
    public IUserModel getCurrentPresenter() {
        // Falls back to the teacher when no media is recorded, no presenter is set, or the
        // presenter has no media model.
        if (mediaModels.isEmpty() || presenterIdSubject.getParameter().isEmpty()) {
            return getTeacherUser();
        }
        IMediaModel model = mediaModels.get(presenterIdSubject.getParameter());
        return model == null ? getTeacherUser() : model.getUser();
    }

    @Override
    public void setMessageModeTAOnly(boolean onlyTeacher) {
        if (saEngine != null) {
            saEngine.setTeacherOnly(onlyTeacher);
        }
    }

    @Override
    public void setMessageGroup(int group) {
        // The group is applied both to the engine's message filter and to the player.
        if (saEngine != null) {
            saEngine.setMessageGroup(group);
        }
        if (player != null) {
            player.setUserGroup(group);
        }
    }

    @Override
    public IUserModel getCurrentUser() {
        return sdkContext.getCurrentUser();
    }

    @Override
    public IUserModel getTeacherUser() {
        return sdkContext.getTeacherUser();
    }

    @Override
    public ChatVM getChatVM() {
        // Chat, doc list, online user and tool box VMs are created lazily once and reused. The
        // launch pipelines may already have created the chat and doc list VMs.
        if (chatVM == null) {
            chatVM = new ChatVMImpl(sdkContext);
        }
        return chatVM;
    }

    @Override
    public DocListVM getDocListVM() {
        if (docListVM == null) {
            docListVM = new PlaybackDocListVM(sdkContext);
        }
        return docListVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (onlineUserVM == null) {
            onlineUserVM = new OnlineUserManager(sdkContext, sdkContext.getGlobalVM());
        }
        return onlineUserVM;
    }

    @Override
    public ToolBoxVM getToolBoxVM() {
        if (toolBoxVM == null) {
            toolBoxVM = new QuestionAnswerVM(sdkContext);
        }
        return toolBoxVM;
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener shapeReceiverListener) {
        return new ShapePresenter(sdkContext, shapeReceiverListener);
    }

    @Override
    public void quitRoom() {
        PlayerDataLoader.getInstance(sdkContext.getContext()).destroy();
        if (chatVM != null) {
            chatVM.destroy();
        }
        if (docListVM != null) {
            docListVM.destroy();
        }
        if (toolBoxVM != null) {
            toolBoxVM.destroy();
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
        }
        if (sdkContext != null) {
            sdkContext.onDestroy();
        }
        if (saEngine != null) {
            saEngine.stop();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (cloudVideoPlayer != null) {
            cloudVideoPlayer.release();
            cloudVideoPlayer = null;
        }
        if (launchListener != null) launchListener = null;
        if (dataLoader != null) dataLoader = null;
        // A disposed CompositeDisposable also disposes any subscription added to it later, so
        // pipeline callbacks that arrive after quit cannot hold a live subscription.
        disposables.dispose();
        if (disposable != null) {
            disposable.dispose();
        }
        try {
            FileUtils.safeDeleteFile(cacheDir);
            for (File cacheDir : segmentCacheDirs) {
                FileUtils.safeDeleteFile(cacheDir);
            }
            if (offlinePlaybackDir != null) {
                // The recorded sizes are summed, and only the least recently used entry (the last
                // in the list) is removed per quit. The updated list is then stored for the next
                // offline launch.
                long cacheSize = 0;
                for (OfflineEntry entry : offlineEntries) {
                    cacheSize += entry.signalSize;
                }
                if (cacheSize > MAX_OFFLINE_SIZE) {
                    OfflineEntry entry = offlineEntries.removeLast();
                    File file = new File(offlinePlaybackDir, entry.key);
                    FileUtils.safeDeleteFile(file);
                }
                preferences.edit().putString("playback_record", PBJsonUtils.gson.toJson(offlineEntries)).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliYunLogHelper.getInstance().addDebugLog("退出房间");
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        // Consecutive notices that are equal by equals are dropped, so only real changes are
        // emitted.
        return sdkContext.getRoomServer().getObservableOfNoticeChange()
                .distinctUntilChanged((lpResRoomNoticeModel, lpResRoomNoticeModel2) -> lpResRoomNoticeModel.equals(lpResRoomNoticeModel2))
                .map(lpResRoomNoticeModel -> lpResRoomNoticeModel);
    }

    @Override
    public boolean isPlaybackOffline() {
        return isPlaybackOffline;
    }

    @Override
    public HashMap<String, String> tryLocalPPTFile() {
        return roomData.pptFiles;
    }

    @Override
    public int getRecordType() {
        if (roomData == null) {
            return -1;
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.recordType : roomData.recordType;
    }

    @Override
    public int getSmallCourseRecordType() {
        if (roomData == null) {
            return 0;
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.smallCourseRecordType : roomData.smallCourseRecordType;
    }

    @Override
    public boolean isSmallCourseSignalPlayback() {
        if (roomData == null) {
            return false;
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.recordType == 2 && roomData.videoDownloadModel.smallCourseRecordType == 1
                : roomData.recordType == 2 && roomData.smallCourseRecordType == 1;
    }

    @Override
    public int getSmallCourseBlackboardPage() {
        if (roomData == null) {
            return 0;
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.live1v1BlackboardPages : roomData.live1v1BlackboardPages;
    }

    @Override
    public String getWhiteboardUrl() {
        if (roomData == null) {
            return null;
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.whiteboardUrl : roomData.whiteboardUrl;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public String getRoomToken() {
        return roomToken;
    }

    @Override
    public OnLiveRoomListener getPBRoomListener() {
        return this;
    }

    @Override
    public Map<String, PBRoomData.UserVideo> getUserVideoInfo() {
        return roomData.userVideoMap;
    }

    @Override
    public PartnerConfig getPartnerConfig() {
        if (roomData == null) {
            return null;
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.partnerConfig : roomData.partnerConfig;
    }

    @Override
    public List<LPKeyFrameModel> getKeyFrameModelList() {
        if (roomData == null) {
            return new ArrayList<>();
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.keyFrameModelList : roomData.keyFrameModelList;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfCustomBroadcast() {
        return sdkContext.getGlobalVM().getCustomWebpageSubject();
    }

    @Override
    public LPConstants.TemplateType getTemplateType() {
        if (roomData == null) {
            return LPConstants.TemplateType.DOUBLE_CAMERA;
        }
        return isPlaybackOffline ? roomData.videoDownloadModel.templateName : roomData.templateName;
    }

    @Override
    public boolean enablePlaybackQuizAndAnswer() {
        if (getPartnerConfig() == null) {
            return false;
        }
        return getPartnerConfig().isEnablePlaybackQuizAndAnswer();
    }

    @Override
    public boolean enablePlaybackQuestionAnswer() {
        if (getPartnerConfig() == null) {
            return false;
        }
        return getPartnerConfig().enablePlaybackQuestionAnswer == 1;
    }

    @Override
    public boolean enablePreventScreenCapture() {
        if (getPartnerConfig() == null) {
            return false;
        }
        return getPartnerConfig().enablePreventScreenCapture;
    }

    public String getSessionIdString() {
        return String.valueOf(sessionId);
    }

    @Override
    public List<String> getBackupPicHosts() {
        return backupPicHosts;
    }

    @Override
    public String getDefaultPicHost() {
        return defaultPicHost;
    }

    @Override
    public void setOnSwitchPlaybackListener(OnSwitchPlaybackListener listener) {
        this.switchNextPlaybackListener = listener;
    }

    public String getDefaultWhiteboardUrl() {
        return defaultWhiteboardUrl;
    }

    @Override
    public boolean isVideoMain() {
        if (roomData == null) {
            return false;
        }
        return (isPlaybackOffline ? roomData.videoDownloadModel.isVideoMain : roomData.isVideoMain) == 1;
    }


    /**
     * One record per offline room folder, serialized with Gson into SharedPreferences. Equality
     * and hash use only the key, so list lookups find a room's record whatever size it carries.
     */
    public static class OfflineEntry {
        public String key;
        public long signalSize;

        public OfflineEntry(String key, long signalSize) {
            this.key = key;
            this.signalSize = signalSize;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof OfflineEntry && ((OfflineEntry) obj).key.equals(key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key);
        }
    }


    /**
     * Run by applySwitchedRoom after the new segment's video item is loaded into the main player.
     */
    public interface SwitchPlaybackCallback {
        void onSwitchPlaybackSuccess();
    }


}
