/*
 * Keeps one process-wide registry of download tasks for on-demand videos and playback rooms, and
 * saves each task's chain of DownloadModel nodes as JSON in an MMKV store under the model's key.
 * Callers set a target folder first, then call loadDownloadInfo, which opens the store, rebuilds
 * tasks from saved models and re-reads partial lengths from disk. The new...DownloadTask methods
 * need the data loader and store set up by that call. They fetch room or video info on an IO
 * scheduler, pick a definition, build a model (a playback model is followed by a signal model),
 * then reuse a matching task or register a new one. ModelStoreListener is given to every task so
 * that saves and removals keep modelList, taskList and the store in step, and a connectivity
 * receiver passes network changes to a single listener.
 */
package com.baijiayun.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.livebase.utils.net.NetUtils;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.dataloader.PlayerDataLoader;
import com.baijiayun.videoplayer.ModelStoreCallback;
import com.baijiayun.videoplayer.VideoCdnHelper;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static final String MMKV_BAIJIAYUN = "mmkv_baijiayun";
    /**
     * One shared listener instance is handed to every task; its callbacks write to modelList and
     * kv, so it only works once loadDownloadInfo has assigned both.
     */
    private ModelStoreListener globalInternalListener = new ModelStoreListener();
    private OnNetChangeListener onNetChangeListener;
    private NetChangeReceiver netChangeReceiver;
    private MMKV kv;
    /**
     * The synchronized wrapper guards single calls such as add, remove and clear made from the IO
     * threads that build tasks.
     */
    private List<DownloadTask> taskList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stays null until loadDownloadInfo assigns a CopyOnWriteArrayList, which lets the listener
     * add or replace entries while other code iterates the list.
     */
    private List<DownloadModel> modelList;

    private Context context;
    private String targetFolder;
    /**
     * Each task receives this pool when it is created, so replacing it through setExecutorService
     * only affects tasks created afterwards.
     */
    private ExecutorService defaultThreadPool = Executors.newCachedThreadPool();
    private PlayerDataLoader mDataLoader;
    /**
     * Empty by default, so the definition loops in the task builders do nothing and the server's
     * default definition is used.
     */
    private List<VideoDefinition> preferredDefinitionList = new ArrayList<>();
    /**
     * Latch set on the first load, so a later non-playback call to loadDownloadInfo does nothing.
     */
    private boolean isDownloadInfoLoaded = false;

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile DownloadManager instance;

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    private DownloadManager(Context context) {
        JsonUtils.initGson();
        // The application context is kept so the singleton does not hold an Activity, and the same
        // context is later used to register the network receiver.
        this.context = context.getApplicationContext();
    }

    public class ModelStoreListener implements ModelStoreCallback {

        @Override
        public void onModelSaved(DownloadModel model) {
            // Matching uses DownloadModel.equals; a match is replaced at its index so the list
            // order stays the same, and the JSON stored under the model key is then overwritten.
            if (modelList.contains(model)) {
                modelList.set(modelList.indexOf(model), model);
            } else {
                modelList.add(model);
            }
            kv.encode(model.getKey(), JsonUtils.toJson(model));
        }

        @Override
        public void onModelRemoved(DownloadModel model) {
            // Removes the model, the first task whose info equals it, and its stored JSON, so the
            // entry is not rebuilt on the next load.
            modelList.remove(model);
            for (DownloadTask task : taskList) {
                if (task.getVideoDownloadInfo().equals(model)) {
                    taskList.remove(task);
                    break;
                }
            }
            kv.remove(model.getKey());
        }
    }

    /**
     * Walks the nextModel chain and changes only the first Downloading node to Pause, then
     * returns; for video(Downloading) -> signal(Downloading) the signal node stays Downloading.
     */
    private void resumeStatusFromProcessKilled(DownloadModel model) {
        // 进程被杀后，之前处于下载中的任务改为暂停状态
        DownloadModel tail = model;
        while (tail != null) {
            if (tail.status == TaskStatus.Downloading) {
                tail.status = TaskStatus.Pause;
                return;
            }
            tail = tail.nextModel;
        }
    }

    /**
     * For a playback chain, reuses the task whose info equals the model, or stamps the current
     * folder on every node and registers a new task with the shared pool.
     */
    private DownloadTask newPlayBackTask(DownloadModel model) {
        DownloadTask task = null;
        DownloadTaskImpl downloadTask;
        for (DownloadTask t : taskList) {
            if (t.getVideoDownloadInfo().equals(model)) {
                task = t;
                DownloadModel downloadModel = ((DownloadTaskImpl) t).model;
                DownloadModel other = model;
                // Walks both chains in lockstep and stops when either one ends, copying only the
                // folder and the fresh URL so the stored node keeps its status and progress.
                while (downloadModel != null && other != null) {
                    downloadModel.targetFolder = targetFolder;
                    downloadModel.url = other.url;

                    downloadModel = downloadModel.nextModel;
                    other = other.nextModel;
                }
                // Continues with the task's own chain, so the save below stores that object rather
                // than the freshly built one.
                model = ((DownloadTaskImpl) task).model;
                break;
            }
        }

        if (task == null) {
            DownloadModel temp = model;
            while (temp != null) {
                temp.targetFolder = targetFolder;
                temp = temp.nextModel;
            }
            downloadTask = new DownloadTaskImpl(model);
            task = downloadTask;
            downloadTask.setExecutor(defaultThreadPool);
            taskList.add(task);
        }
        ((DownloadTaskImpl) task).setInternalListener(globalInternalListener);
        // Persists the chain and adds it to modelList; this needs kv and modelList, which only
        // exist after loadDownloadInfo.
        globalInternalListener.onModelSaved(model);

        return task;
    }

    /**
     * The shorter overloads pass an empty mmkvId and rootPath, which resolve to MMKV_BAIJIAYUN and
     * MMKV's default directory.
     */
    public void loadDownloadInfo(boolean isPlayBack) {
        loadDownloadInfo("", isPlayBack);
    }

    public void loadDownloadInfo() {
        loadDownloadInfo(false);
    }

    public void loadDownloadInfo(String mmkvId, boolean isPlayBack) {
        loadDownloadInfo(mmkvId, "", isPlayBack);
    }

    public void loadDownloadInfo(String mmkvId, String rootPath, boolean isPlayBack) {
        // Playback calls skip the latch, so each one reopens the store and rebuilds taskList,
        // replacing any task objects callers already hold.
        if (!isDownloadInfoLoaded || isPlayBack) {
            isDownloadInfoLoaded = true;
            // The latch is set before this check, so after the exception below a later
            // non-playback call returns without loading.
            if (!TextUtils.isEmpty(targetFolder)) {
                mmkvId = TextUtils.isEmpty(mmkvId) ? MMKV_BAIJIAYUN : mmkvId;
                mDataLoader = PlayerDataLoader.getInstance(context);
                if (!TextUtils.isEmpty(rootPath)) {
                    kv = MMKV.mmkvWithID(mmkvId, rootPath);
                } else {
                    kv = MMKV.mmkvWithID(mmkvId);
                }
                // The task and model lists are rebuilt from scratch out of the stored entries.
                taskList.clear();
                modelList = new CopyOnWriteArrayList();

                // With no keys the method returns early and both lists stay empty.
                if (kv.allKeys() == null) {
                    return;
                }

                for (String key : kv.allKeys()) {
                    // "need_transfer" is stored in the same MMKV instance but is not a model
                    // entry, so it is skipped.
                    if (!key.equals("need_transfer")) {
                        modelList.add(JsonUtils.fromJson(kv.getString(key, ""), DownloadModel.class));
                    }
                }
                for (DownloadModel downloadModel : modelList) {
                    // Cancelled models stay in modelList but get no task.
                    if (downloadModel.status == TaskStatus.Cancel) {
                        continue;
                    }
                    resumeStatusFromProcessKilled(downloadModel);
                    DownloadTaskImpl task = new DownloadTaskImpl(downloadModel);
                    task.setExecutor(defaultThreadPool);
                    task.setInternalListener(globalInternalListener);
                    DownloadModel temp = downloadModel;
                    while (temp != null) {
                        if (temp.status != TaskStatus.Finish) {
                            // Unfinished nodes take their progress from the size of the partial
                            // file on disk, which File.length reports as 0 when the file is
                            // missing, instead of the length saved in JSON.
                            temp.downloadLength = new File(temp.targetFolder, temp.targetName).length();
                        }
                        temp = temp.nextModel;
                    }
                    taskList.add(task);
                }
            } else {
                throw new RuntimeException("targetFolder is null");
            }
        }
    }

    public Observable<DownloadTask> newPlaybackDownloadTask(String fileName, long roomId, long sessionId, String vToken, String userId) {
        // The overloads fill in BJYPlayerSDK.IS_ENCRYPT, the manager's preferred list and source
        // -1 where the caller leaves them out.
        return newPlaybackDownloadTask(fileName, roomId, sessionId, vToken, userId, BJYPlayerSDK.IS_ENCRYPT);
    }

    public Observable<DownloadTask> newPlaybackDownloadTask(String fileName, long roomId, long sessionId, String vToken, String userId, int source) {
        return newPlaybackDownloadTask(fileName, roomId, sessionId, vToken, userId, BJYPlayerSDK.IS_ENCRYPT, preferredDefinitionList, source);
    }

    public Observable<DownloadTask> newPlaybackDownloadTask(String fileName, long roomId, long sessionId, String vToken, String userId, boolean isEncrypt) {
        return newPlaybackDownloadTask(fileName, roomId, sessionId, vToken, userId, isEncrypt, preferredDefinitionList);
    }

    public Observable<DownloadTask> newPlaybackDownloadTask(String fileName, long roomId, long sessionId, String vToken, String userId,
                                                            boolean isEncrypt, List<VideoDefinition> preferredDefinitionList) {
        return newPlaybackDownloadTask(fileName, roomId, sessionId, vToken, userId, isEncrypt, preferredDefinitionList, -1);
    }

    public Observable<DownloadTask> newPlaybackDownloadTask(String fileName, long roomId, long sessionId, String vToken, String userId,
                                                            boolean isEncrypt, List<VideoDefinition> preferredDefinitionList, int source) {
        // Requires mDataLoader from loadDownloadInfo; the Observable is cold, so nothing is
        // fetched until it is subscribed.
        Observable<DownloadTask> observable = mDataLoader.getLoadRoomInfoObservable(String.valueOf(roomId), sessionId, source, vToken, true)
                .map((Function<PBRoomData, DownloadModel>) playbackRoomData -> {
                    // Starts from the server default, and the first preferred entry that is
                    // available wins; for example [Audio, ...] with a non-empty audioUrl gives
                    // Audio even when the default is a video definition.
                    VideoDefinition definition = VideoDefinition.from(playbackRoomData.playbackDefDefinition);
                    for (VideoDefinition definitionItem : preferredDefinitionList) {
                        if ((definitionItem == VideoDefinition.Audio && !TextUtils.isEmpty(playbackRoomData.audioUrl))
                                || VideoCdnHelper.isDefinitionAvailable(playbackRoomData, definitionItem)) {
                            definition = definitionItem;
                            break;
                        }
                    }
                    // An exception thrown inside map reaches subscribers as onError.
                    if (definition == null) {
                        throw new Exception("没有找到对应清晰度");
                    }
                    // Playback downloads need the signal package, so a room without one fails
                    // instead of producing a chain without its second node.
                    if (playbackRoomData.packageSignal == null) {
                        throw new Exception("没有收到离线下载信令");
                    }
                    // Audio has no entry in the play info, so one CDN entry is built from audioUrl
                    // and audioSize for getCdnInfo and getPlayInfoByDefinition to find.
                    if (definition == VideoDefinition.Audio) {
                        playbackRoomData.playInfo.audio = new PlayItem();
                        playbackRoomData.playInfo.audio.cdnList = new CDNInfo[1];
                        CDNInfo cdnInfo = new CDNInfo();
                        cdnInfo.url = playbackRoomData.audioUrl;
                        cdnInfo.size = playbackRoomData.audioSize;
                        playbackRoomData.playInfo.audio.cdnList[0] = cdnInfo;
                    }
                    // 视频模型
                    DownloadModel model = new DownloadModel();
                    // The chosen CDN entry supplies both the download URL and totalLength.
                    CDNInfo cdnInfo = VideoCdnHelper.getCdnInfo(playbackRoomData, definition);
                    model.playItem = new VideoDataSourceHelper().getPlayInfoByDefinition(playbackRoomData, definition);
                    // Audio URLs are stored as given; video URLs are decoded from enc_url, and
                    // every CDN in the play item is decoded into availableCDN as alternatives.
                    if (definition == VideoDefinition.Audio) {
                        model.url = cdnInfo.url;
                        model.fileType = FileType.AUDIO;
                        model.availableCDN.add(cdnInfo.url);
                    } else {
                        model.url = VideoPlayerUtils.decodeUrl(cdnInfo.enc_url);
                        model.fileType = FileType.VIDEO;

                        for (CDNInfo item : model.playItem.cdnList) {
                            model.availableCDN.add(VideoPlayerUtils.decodeUrl(item.enc_url));
                        }
                    }
                    model.definition = definition;
                    model.videoId = playbackRoomData.videoId;
                    model.sessionId = sessionId;
                    model.version = playbackRoomData.version;
                    model.videoDuration = playbackRoomData.duration;
                    model.roomId = roomId;

                    String videoName = VideoPlayerUtils.replaceIllegalChar(fileName);
                    // The name is the sanitized file name, the video id and the URL's extension;
                    // for example "lesson", id 42 and a URL ending in .mp4 give "lesson_42.mp4".
                    model.targetName = videoName + "_" + playbackRoomData.videoId + "." + MimeTypeMap.getFileExtensionFromUrl(model.url);
                    model.videoName = videoName;
                    model.isEncrypt = isEncrypt;
                    model.videoToken = vToken;
                    model.extraInfo = userId;
                    model.totalLength = cdnInfo.size;
                    model.targetFolder = getTargetFolder();
                    model.recordType = playbackRoomData.recordType;
                    model.templateName = playbackRoomData.templateName;
                    model.smallCourseRecordType = playbackRoomData.smallCourseRecordType;
                    model.live1v1BlackboardPages = playbackRoomData.live1v1BlackboardPages;
                    model.whiteboardUrl = playbackRoomData.whiteboardUrl;
                    model.partnerId = playbackRoomData.videoInfo.partnerId;
                    model.guid = playbackRoomData.guid;
                    model.partnerConfig = playbackRoomData.partnerConfig;
                    model.coverUrl = playbackRoomData.initPicture;
                    model.isVideoMain = playbackRoomData.isVideoMain;
                    model.invalidTs = playbackRoomData.invalidTs;
                    model.horseLamp = playbackRoomData.horseLamp;
                    model.keyFrameModelList = playbackRoomData.keyFrameModelList;

                    // 信令模型
                    DownloadModel signalModel = new DownloadModel();
                    signalModel.url = playbackRoomData.packageSignal.packageUrl;
                    signalModel.extraInfo = userId;
                    signalModel.videoId = playbackRoomData.videoId;
                    signalModel.sessionId = sessionId;
                    signalModel.version = playbackRoomData.version;
                    signalModel.roomId = roomId;
                    signalModel.fileType = FileType.SIGNAL;
                    // The signal file has no extension, and the "s_" prefix keeps its name apart
                    // from the video file in the same folder, e.g. "s_lesson_42".
                    signalModel.targetName = "s_" + videoName + "_" + playbackRoomData.videoId;
                    signalModel.videoName = "s_" + videoName;
                    signalModel.isEncrypt = isEncrypt;
                    signalModel.videoToken = vToken;
                    signalModel.totalLength = playbackRoomData.packageSignal.packageSize;
                    signalModel.targetFolder = getTargetFolder();
                    signalModel.recordType = playbackRoomData.recordType;
                    signalModel.templateName = playbackRoomData.templateName;
                    signalModel.smallCourseRecordType = playbackRoomData.smallCourseRecordType;
                    signalModel.live1v1BlackboardPages = playbackRoomData.live1v1BlackboardPages;
                    signalModel.whiteboardUrl = playbackRoomData.whiteboardUrl;
                    signalModel.partnerId = playbackRoomData.videoInfo.partnerId;
                    signalModel.guid = playbackRoomData.guid;
                    signalModel.partnerConfig = playbackRoomData.partnerConfig;
                    signalModel.coverUrl = playbackRoomData.initPicture;
                    signalModel.isVideoMain = playbackRoomData.isVideoMain;
                    signalModel.invalidTs = playbackRoomData.invalidTs;
                    signalModel.horseLamp = playbackRoomData.horseLamp;

                    // The signal model is chained after the video model so one task downloads
                    // both, which also keeps the task out of getSingleTaskList.
                    model.nextModel = signalModel;
                    return model;
                })
                .map((Function<DownloadModel, DownloadTask>) downloadModel -> newPlayBackTask(downloadModel))
                .subscribeOn(Schedulers.io());
        // subscribeOn moves the room fetch, the model building and newPlayBackTask onto an IO
        // thread.
        return observable;
    }

    public Observable<DownloadTask> newVideoDownloadTask(String fileName, long vid, String vToken, String userId) {
        // The overloads default files to "", encryption to BJYPlayerSDK.IS_ENCRYPT and the
        // definition list to the manager's preferred list.
        return newVideoDownloadTask(fileName, vid, vToken, userId, "");
    }

    public Observable<DownloadTask> newVideoDownloadTask(String fileName, long vid, String vToken, String userId, String files) {
        return newVideoDownloadTask(fileName, vid, vToken, userId, files, BJYPlayerSDK.IS_ENCRYPT);
    }

    public Observable<DownloadTask> newVideoDownloadTask(String fileName, long vid, String vToken, String userId, String files, boolean isEncrypt) {
        return newVideoDownloadTask(fileName, vid, vToken, userId, files, isEncrypt, preferredDefinitionList);
    }

    public Observable<DownloadTask> newVideoDownloadTask(String fileName, long vid, String vToken, String userId, String files, boolean isEncrypt, List<VideoDefinition> preferredDefinitionList) {
        // flatMap with Observable.create lets errors go through emitter.onError; on success
        // exactly one task is emitted, followed by completion.
        return mDataLoader.getLoadVideoInfoObservable(vid, vToken, files)
                .flatMap((Function<VideoItem, ObservableSource<DownloadTask>>) item -> Observable.create(emitter -> {
                    // Same selection as for playback, but no signal model is needed, so the result
                    // is a single node with no nextModel.
                    VideoDefinition definition = VideoDefinition.from(item.vodDefaultDefinition);
                    for (VideoDefinition definitionItem : preferredDefinitionList) {
                        if ((definitionItem == VideoDefinition.Audio && !TextUtils.isEmpty(item.audioUrl))
                                || VideoCdnHelper.isDefinitionAvailable(item, definitionItem)) {
                            definition = definitionItem;
                            break;
                        }
                    }
                    // Returning right after onError keeps onNext from running on a failed emitter.
                    if (null == definition) {
                        emitter.onError(new Throwable("definition not found"));
                        return;
                    }
                    if (definition == VideoDefinition.Audio) {
                        item.playInfo.audio = new PlayItem();
                        item.playInfo.audio.cdnList = new CDNInfo[1];
                        CDNInfo cdnInfo = new CDNInfo();
                        cdnInfo.url = item.audioUrl;
                        cdnInfo.size = item.audioSize;
                        item.playInfo.audio.cdnList[0] = cdnInfo;
                    }
                    // 视频模型
                    DownloadModel model = new DownloadModel();
                    CDNInfo cdnInfo = VideoCdnHelper.getCdnInfo(item, definition);
                    if (definition == VideoDefinition.Audio) {
                        model.url = cdnInfo.url;
                        model.fileType = FileType.AUDIO;
                        model.availableCDN.add(cdnInfo.url);
                    } else {
                        model.url = VideoPlayerUtils.decodeUrl(cdnInfo.enc_url);
                        model.fileType = FileType.VIDEO;

                        for (CDNInfo info : new VideoDataSourceHelper().getPlayInfoByDefinition(item, definition).cdnList) {
                            model.availableCDN.add(VideoPlayerUtils.decodeUrl(info.enc_url));
                        }
                    }
                    model.totalLength = cdnInfo.size;
                    model.definition = definition;
                    model.videoId = item.videoId;
                    model.videoToken = vToken;
                    model.extraInfo = userId;
                    model.playItem = new VideoDataSourceHelper().getPlayInfoByDefinition(item, definition);
                    model.partnerId = item.videoInfo.partnerId;
                    model.guid = item.guid;
                    model.subtitleItems = item.subtitleItems;
                    model.keyFrameModelList = item.keyFrameModelList;
                    model.coverUrl = item.initPicture;
                    model.horseLamp = item.horseLamp;
                    boolean isFind = false;
                    DownloadTaskImpl task = null;
                    // An existing task with an equal model keeps its name, status and downloaded
                    // length; only the URL, token and folder are refreshed on its stored model.
                    for (DownloadTask dt : taskList) {
                        if (dt.getVideoDownloadInfo().equals(model)) {
                            if (dt instanceof DownloadTaskImpl) {
                                isFind = true;
                                task = (DownloadTaskImpl) dt;
                                DownloadModel existing = task.model;
                                existing.url = model.url;
                                existing.videoToken = model.videoToken;
                                existing.targetFolder = targetFolder;
                                // The stored model replaces the fresh one, so the save below
                                // persists the task's own object.
                                model = existing;
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        String videoName = VideoPlayerUtils.replaceIllegalChar(fileName);
                        // The name uses the vid argument, not item.videoId; for example "lesson",
                        // vid 7 and an .mp4 URL give "lesson_7.mp4".
                        model.targetName = videoName + "_" + vid + "." + MimeTypeMap.getFileExtensionFromUrl(model.url);
                        model.videoName = videoName;
                        model.videoDuration = item.duration;
                        model.targetFolder = targetFolder;
                        // A new task starts at zero bytes with status New, so it does not pick up
                        // progress from a file with the same name.
                        model.downloadLength = 0;
                        model.isEncrypt = isEncrypt;
                        model.status = TaskStatus.New;
                        model.videoToken = vToken;
                        model.extraInfo = userId;

                        task = new DownloadTaskImpl(model);
                        task.setExecutor(defaultThreadPool);
                        taskList.add(task);
                    }
                    // The listener is attached on both paths, and the model is saved before the
                    // task is emitted.
                    task.setInternalListener(globalInternalListener);
                    globalInternalListener.onModelSaved(model);
                    emitter.onNext(task);
                    emitter.onComplete();
                }))
                .subscribeOn(Schedulers.io());
    }

    public void setTargetFolder(String targetFolder) {
        // Appends the separator so paths built later can be joined directly; "/data/dl" becomes
        // "/data/dl/".
        if (!targetFolder.endsWith(File.separator)) {
            targetFolder += File.separator;
        }
        this.targetFolder = targetFolder;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public List<DownloadTask> getAllTasks() {
        // Returns the live synchronized list itself, so callers see later additions and removals.
        return taskList;
    }

    public DownloadTask getTaskByVideoId(long videoId) {
        // Returns the first task whose info has this video id, or null when there is none.
        for (DownloadTask task : taskList) {
            if (task.getVideoDownloadInfo().videoId == videoId) {
                return task;
            }
        }
        return null;
    }

    public DownloadTask getTaskByVideoId(long videoId, FileType fileType) {
        for (DownloadTask task : taskList) {
            // Also requires the file type to match, so audio, video and signal models with the
            // same id can be told apart.
            if (task.getVideoDownloadInfo().videoId == videoId
                    && task.getVideoDownloadInfo().fileType == fileType) {
                return task;
            }
        }
        return null;
    }

    public DownloadTask getTaskByRoom(long roomId, long sessionId) {
        // Room and session ids are only filled in on playback models, so this lookup is meant for
        // playback tasks.
        for (DownloadTask task : taskList) {
            if (task.getVideoDownloadInfo().roomId == roomId
                    && task.getVideoDownloadInfo().sessionId == sessionId) {
                return task;
            }
        }
        return null;
    }

    /**
     * 返回 所有非复合视频的下载任务
     */
    public List<DownloadTask> getSingleTaskList() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : taskList) {
            // Only tasks whose head model has no nextModel are included, so playback tasks (video
            // plus signal) are left out.
            if (task.getVideoDownloadInfo().nextModel == null) {
                list.add(task);
            }
        }
        return list;
    }

    public void setExecutorService(ExecutorService executorService) {
        // Tasks that already exist keep the pool they were given when created.
        this.defaultThreadPool = executorService;
    }

    public class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 3 为 WiFi，2 和 4 为移动网络，不大于 1 为无连接
            int networkType = NetUtils.getNetworkType(context);
            // Any type above 1 other than 2, 3 or 4 falls through to onNoAvailable.
            if (networkType == 3) {
                onNetChangeListener.onWifi();
            } else if (networkType == 2 || networkType == 4) {
                onNetChangeListener.onMobile();
            } else if (networkType <= 1) {
                onNetChangeListener.onDisConnect();
            } else {
                onNetChangeListener.onNoAvailable();
            }
        }
    }

    public void registerNetReceiver(OnNetChangeListener listener) {
        // The receiver is registered only once; later calls just replace the listener, so at most
        // one listener gets the callbacks.
        if (netChangeReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            netChangeReceiver = new NetChangeReceiver();
            context.registerReceiver(netChangeReceiver, filter);
        }
        this.onNetChangeListener = listener;
    }

    public void unregisterNetReceiver() {
        // When nothing is registered this leaves the context alone and only clears the listener.
        if (netChangeReceiver != null) {
            context.unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
        this.onNetChangeListener = null;
    }

    public void setPreferredDefinitionList(List<VideoDefinition> preferredDefinitionList) {
        // Stores the caller's list by reference; the task builders read it in the overloads that
        // do not take a list of their own.
        this.preferredDefinitionList = preferredDefinitionList;
    }
}
