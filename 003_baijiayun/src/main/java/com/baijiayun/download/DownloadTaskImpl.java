/*
 * Runs one download made of a chain of DownloadModel objects, one file after another, each through
 * a DownloadAsyncTask on the shared executor. start and pause record the wanted state in status,
 * and the async callbacks read it to go on, stop or restart. busy marks that an async start or
 * cancel is in flight, so that a second one is not launched. Once a model succeeds, the next model
 * in the chain is queued; after the last one, the task finishes. setExecutor must be called before
 * start, and setInternalListener before deleteFiles.
 */
package com.baijiayun.download;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.network.HttpException;
import com.baijiayun.videoplayer.DownloadAsyncTask;
import com.baijiayun.videoplayer.DownloadCallback;
import com.baijiayun.videoplayer.DownloadStateListener;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 执行下载任务的类, 每个下载任务由通过 nextModel 串联的多个{@link DownloadModel}组成
 */
class DownloadTaskImpl implements DownloadTask, DownloadCallback, LifecycleObserver {

    public DownloadModel model;

    public DownloadAsyncTask asyncTask;

    public DownloadListener listener;

    public boolean busy;

    public ExecutorService executor;

    public DownloadStateListener storage;

    public TaskStatus status;

    /**
     * The task status is seeded from the head model, so a restored task reports its saved state.
     */
    public DownloadTaskImpl(DownloadModel model) {
        this.model = model;
        this.busy = false;
        this.status = model.status;
    }

    public final boolean isVideoOrAudio(DownloadModel downloadModel) {
        return downloadModel.fileType == FileType.VIDEO || downloadModel.fileType == FileType.AUDIO;
    }

    public void setInternalListener(DownloadStateListener storage) {
        this.storage = storage;
    }

    @Override
    public void start() {
        DownloadModel targetModel = null;
        // Picks the first model that is not Finish; when all are finished, start returns without
        // notifying the listener.
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            if (model.status != TaskStatus.Finish) {
                targetModel = model;
                break;
            }
        }
        if (targetModel == null) return;
        if (listener != null) {
            listener.onStarted(this);
        }
        if (targetModel.status == TaskStatus.Downloading || targetModel.status == TaskStatus.Finish) {
           // A worker still winding down after a pause reads this intent and goes on.
           status = TaskStatus.Downloading;
           return;
        }
        // Set here and cleared in onDownloadStart, onDownloadPause, onDownloadError and the final
        // onDownloadSuccess.
        if (busy) return;
        status = TaskStatus.Downloading;
        busy = true;
        // Marked before the task runs, so a repeated start returns early at the check above.
        targetModel.status = TaskStatus.Downloading;
        asyncTask = new DownloadAsyncTask(targetModel,this);
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void pause() {
        // Only the intent to pause is recorded here. onDownloadStart and onDownloadPause read
        // this status to stop or keep going.
        if (getTaskStatus() != TaskStatus.Finish) {
            status = TaskStatus.Pause;
        }
        if (listener != null) {
            listener.onPaused(this);
        }
        // Only a model that is still Downloading or New has work to stop; otherwise only the
        // status and the listener were updated.
        DownloadModel targetModel = null;
        for (DownloadModel model = this.model;model!=null; model = model.nextModel) {
            if (model.status == TaskStatus.Downloading || model.status == TaskStatus.New) {
                targetModel=model;
                break;
            }
        }
        if (targetModel==null) return;
        if (busy) return;
        busy = true;
        // The worker reacts through onDownloadPause, which clears busy.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    @Override
    public void cancel() {
        if (asyncTask != null) {
            // Flagged before cancelling, so the worker can tell a user cancel from a pause.
            asyncTask.setCancelledByUser(true);
            asyncTask.cancel(true);
            busy = false;
        }
    }

    @Override
    public void deleteFiles() {
        DownloadModel downloadModel = model;
        //删除字幕文件
        FileUtils.safeDeleteFile(new File(downloadModel.targetFolder, "/subtitle/" + downloadModel.videoId));
        //删除课件文件
        FileUtils.safeDeleteFile(new File(downloadModel.targetFolder, "/whiteboard/" + downloadModel.videoId));
        while (downloadModel != null) {
            // Stops the running worker when any model is still active, before its file is removed.
            if (downloadModel.status == TaskStatus.Downloading || downloadModel.status == TaskStatus.New) {
                cancel();
            }
            // A model missing a folder or a name is skipped, with no file removed.
            if (!TextUtils.isEmpty(downloadModel.targetFolder) && !TextUtils.isEmpty(downloadModel.targetName)) {
                //删除视频、信令文件
                FileUtils.safeDeleteFile(new File(downloadModel.targetFolder, downloadModel.targetName));
                downloadModel = downloadModel.nextModel;
            } else {
                downloadModel = downloadModel.nextModel;
            }
        }
        // Only the head model is reset; the later models keep their lengths and statuses.
        model.downloadLength = 0;
        model.status = TaskStatus.New;
        // storage is used without a null check here.
        storage.onDownloadCancelled(model);
        if (listener != null) {
            listener.onDeleted(this);
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public DownloadModel getVideoDownloadInfo() {
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            if (isVideoOrAudio(model)) {
                return model;
            }
        }
        // When no video or audio model exists, this falls back to the head model.
        return this.model;
    }

    @Override
    public DownloadModel getSignalDownloadInfo() {
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            if (model.fileType == FileType.SIGNAL) {
                return model;
            }
        }
        // Returns null when the chain has no signal file.
        return null;
    }

    @Override
    public TaskStatus getTaskStatus() {
        //如果当前任务状态与下载的第一个model状态不一致，则返回表层的任务状态
        if (status != model.status) {
            return status;
        }
        //遍历model下载状态，返回非finish状态
        for (DownloadModel model = this.model;model!=null;model = model.nextModel){
            if (model.status!=TaskStatus.Finish) return model.status;
        }
        return TaskStatus.Finish;
    }

    @Override
    public long getSpeed() {
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            // Reports the speed of the first model with a nonzero speed, not a sum.
            if (model.speed != 0) return model.speed;
        }
        return 0;
    }

    @Override
    public float getProgress() {
        // Percentage over the whole chain, e.g. 50 of 200 bytes gives 25.0; a total of 0 gives NaN
        // with float division.
        return getDownloadedLength() * 100f / getTotalLength();
    }

    @Override
    public long getTotalLength() {
        long total = 0;
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            total += model.totalLength;
        }
        return total;
    }

    @Override
    public long getDownloadedLength() {
        long total = 0;
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            total += model.downloadLength;
        }
        return total;
    }

    @Override
    public DownloadType getDownloadType() {
        // A single model is a plain video download; a chain is a playback download.
        return model.nextModel == null ? DownloadType.VIDEO : DownloadType.PLAYBACK;
    }

    @Override
    public String getVideoFileName() {
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            if (isVideoOrAudio(model)) {
                return model.targetName;
            }
        }
        return "";
    }

    @Override
    public String getSignalFileName() {
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            if (model.fileType == FileType.SIGNAL) {
                return model.targetName;
            }
        }
        return "";
    }

    @Override
    public long getVideoDuration() {
        for (DownloadModel model = this.model; model != null; model = model.nextModel) {
            if (isVideoOrAudio(model)) {
                return model.videoDuration;
            }
        }
        return 0;
    }

    @Override
    public String getVideoFilePath() {
        // Plain string concatenation, so the head's targetFolder must end with a path separator.
        return model.targetFolder + getVideoFileName();
    }

    @Override
    public String getSignalFilePath() {
        String name = getSignalFileName();
        if (!TextUtils.isEmpty(name)) {
            return model.targetFolder + getSignalFileName();
        } else {
            // Throws when the chain has no signal model.
            throw new NullPointerException("点播下载没有信令文件");
        }
    }

    @Override
    public void addLifecycle(LifecycleOwner lifecycleOwner) {
        // Registers this object so that onDestroy runs when the owner is destroyed.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void onDownloadQueued(DownloadModel model) {
        if (storage != null) {
            // Forwards the head model, not the model passed in.
            storage.onDownloadQueued(this.model);
        }
    }

    @Override
    public void onDownloadCancelled(DownloadModel model) {
        if (storage != null) {
            storage.onDownloadCancelled(model);
        }
    }

    @Override
    public void onDownloadStart(DownloadModel model) {
        if (listener != null) {
            listener.onProgress(this);
        }
        busy = false;
        // A pause requested while the worker was starting is applied now; busy was cleared first
        // so that pause can cancel it.
        if (status == TaskStatus.Pause) {
            pause();
        } else {
            status = TaskStatus.Downloading;
        }
    }

    @Override
    public void onDownloadError(DownloadModel model, HttpException throwable) {
        busy = false;
        //错误码为-1或403，或没有可切换的CDN时，不切换线路，直接报错
        if (throwable.getCode() != -1 && throwable.getCode() != 403 && model.playItem != null && !model.availableCDN.isEmpty()) {
            // Retries with the first stored fallback URL; start resumes at the first unfinished
            // model.
            model.url = model.availableCDN.getFirst();
            start();
        } else {
            status = TaskStatus.Error;
            if (listener != null) listener.onError(this, throwable);
            //收集可切换的URL
            if (model.fileType==FileType.SIGNAL||model.fileType==FileType.AUDIO){
                // Signal and audio files only keep their current URL as the fallback.
                model.availableCDN.add(model.url);
            }else if (model.playItem!=null){
                for (CDNInfo cdnInfo : model.playItem.cdnList) {
                    // Videos gather every decoded CDN URL, so a later error with another code can
                    // switch lines.
                    model.availableCDN.add(VideoPlayerUtils.decodeUrl(cdnInfo.enc_url));
                }
            }
            //重置为第一个CDN的URL
            if (model.playItem!=null){
                if (model.fileType==FileType.AUDIO){
                    // Audio uses the plain CDN URL, while other types decode enc_url.
                    model.url=model.playItem.cdnList[0].url;
                }else{
                    model.url=VideoPlayerUtils.decodeUrl(model.playItem.cdnList[0].enc_url);
                }
            }
        }
    }

    @Override
    public void onDownloadPause(DownloadModel model) {
        busy = false;
        // A start that came in while the worker was stopping wins, so the download restarts.
        if (status == TaskStatus.Downloading) {
            start();
        } else {
            status = TaskStatus.Pause;
        }
    }

    @Override
    public void onDownloadSuccess(DownloadModel model) {
        if (model.nextModel != null) {
            // busy stays set while the next model in the chain is queued.
            asyncTask =  new DownloadAsyncTask(model.nextModel, this);
            asyncTask.executeOnExecutor(executor);
        } else {
            // Only the last model in the chain marks the task finished.
            status = TaskStatus.Finish;
            if (listener != null) listener.onFinish(this);
            busy = false;
        }

    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The listener is dropped first, so later callbacks do not reach a destroyed screen.
        listener = null;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

}
