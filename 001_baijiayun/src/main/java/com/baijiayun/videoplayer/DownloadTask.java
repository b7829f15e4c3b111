/*
 * Runs a resumable download of one DownloadModel on an AsyncTask worker thread. doInBackground
 * first fetches any subtitle and whiteboard files. It then requests the main url with a Range
 * header that starts at the model's downloadLength, and appends the body to the target file
 * through ProgressWriter. ProgressWriter updates downloadLength and speed on the shared model and
 * publishes progress at most every 200 ms. onProgressUpdate turns each published status into
 * listener calls, and onPostExecute reports completion. Calling setCancel(true) before cancelling
 * makes the stop a cancellation rather than a pause and silences progress callbacks.
 */
package com.baijiayun.videoplayer;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.network.HttpException;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadTask extends AsyncTask<Void, DownloadModel, DownloadModel> {

    public DownloadModel downloadModel;
    /**
     * Start of this attempt in ms; ProgressWriter divides bytes written by the whole seconds
     * elapsed since then.
     */
    public long startTime;
    /**
     * When true, a cancelled task counts as cancelled instead of paused, and onProgressUpdate
     * delivers nothing.
     */
    public boolean cancel = false;
    public DownloadListener listener;
    /**
     * Passed to onError; reset to an unknown-error default at the start of doInBackground and
     * replaced on each failure path.
     */
    public HttpException error;


    public DownloadTask(DownloadModel downloadModel, DownloadListener downloadListener) {
        this.downloadModel = downloadModel;
        if (downloadListener != null) {
            this.listener = downloadListener;
        }
    }


    @Override
    public DownloadModel doInBackground(Void... voids) {
        error = new HttpException(new Exception("未知错误"));

        // Cancelled before starting: a task flagged by setCancel(true) ends as Cancel, a New model
        // becomes Pause, and any other status is kept.
        if (isCancelled()) {
            if (cancel) {
                downloadModel.status = TaskStatus.Cancel;
            } else if (downloadModel.status == TaskStatus.New) {
                downloadModel.status = TaskStatus.Pause;
            }
            publishProgress(downloadModel);
            return downloadModel;
        }
        startTime = System.currentTimeMillis();
        // Resume offset taken from the model; e.g. 4096 sends the header bytes=4096- and writing
        // starts at file offset 4096.
        long downloadLength = downloadModel.downloadLength;

        downloadModel.speed = 0;

        // Both run before the main request on every attempt, and each rewrites its url to a local
        // path when the fetch succeeds.
        downloadSubtitles();
        downloadWhiteboard();

        Response<ResponseBody> response = null;

        try {
            Map<String, String> headers = new HashMap<>(1);
            headers.put("RANGE", "bytes=" + downloadLength + "-");
            response = DownloadApiClient.getApi().downloadFile(downloadModel.url, headers).execute();
        } catch (Exception e) {
            e.printStackTrace();
            AliYunLogHelper.getInstance().addErrorLog("下载失败\n" + Log.getStackTraceString(e));
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(1000, e.getMessage());
            publishProgress(downloadModel);
            return downloadModel;
        } finally {
            // The url leaves availableCDN whatever the outcome; only copyStream appends it back,
            // so a url whose request throws or is rejected stays out.
            downloadModel.availableCDN.remove(downloadModel.url);
        }

        ResponseBody responseBody = null;
        int code = response.code();

        // Only 403, 404 and 5xx fail here; any other code, such as 200 or 206, goes on to the
        // checks below.
        if (code == 403 || code == 404 || code >= 500) {
            AliYunLogHelper.getInstance().addErrorLog("下载失败 code:" + code);
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(code, "服务器内部错误");
            publishProgress(downloadModel);
            return downloadModel;
        } else {
            responseBody = response.body();
        }

        if (!TextUtils.isEmpty(downloadModel.targetFolder)) {
            File folder = new File(downloadModel.targetFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // An offset beyond totalLength is reported as Error. An offset equal to a positive
            // totalLength (e.g. 1000 of 1000) returns Finish without publishing, and onPostExecute
            // then reports completion.
            if (downloadLength > downloadModel.totalLength) {
                downloadModel.status = TaskStatus.Error;
                AliYunLogHelper.getInstance().addErrorLog("下载失败,断点文件异常，需要删除后重新下载");
                error = new HttpException(new Exception("断点文件异常，需要删除后重新下载"));
                publishProgress(downloadModel);
                return downloadModel;
            } else {
                if (downloadLength == downloadModel.totalLength && downloadLength > 0) {
                    downloadModel.status = TaskStatus.Finish;
                    return downloadModel;
                }
            }

            if (responseBody == null) {
                AliYunLogHelper.getInstance().addErrorLog("下载失败 code:" + code);
                downloadModel.status = TaskStatus.Error;
                error = new HttpException(code, "下载失败");
                publishProgress(downloadModel);
                return downloadModel;
            }

            // Mode rw keeps the existing bytes and the seek puts new data after them;
            // ProgressWriter starts counting at the same offset, so downloadLength stays the total
            // on disk.
            ProgressWriter targetFile;
            File file = new File(downloadModel.targetFolder, downloadModel.targetName);
            try {
                targetFile = new ProgressWriter(file, "rw", downloadLength);
                targetFile.seek(downloadLength);

            } catch (Exception e) {
                e.printStackTrace();
                AliYunLogHelper.getInstance().addErrorLog("下载失败\n" + Log.getStackTraceString(e));
                downloadModel.status = TaskStatus.Error;
                error = new HttpException(e);
                publishProgress(downloadModel);
                return downloadModel;
            }


            InputStream inputStream = responseBody.byteStream();

            try {
                // This status change is called directly on the worker thread, not through
                // publishProgress.
                downloadModel.status = TaskStatus.Downloading;
                listener.onStatusChange(downloadModel);
                copyStream(inputStream, targetFile);
            } catch (Exception e) {
                e.printStackTrace();
                downloadModel.speed = 0;
                downloadModel.status = TaskStatus.Error;
                AliYunLogHelper.getInstance().addErrorLog("下载失败\n" + Log.getStackTraceString(e));
                error = new HttpException(1001, e.getMessage());
                publishProgress(downloadModel);
                return downloadModel;
            }


            // A cancelled task becomes Pause; otherwise the size on disk decides, e.g. totalLength
            // 1000 with a 1000-byte file gives Finish, while 900 bytes gives Error.
            if (isCancelled()) {
                downloadModel.speed = 0;
                downloadModel.status = TaskStatus.Pause;
            } else {
                if (file.length() == downloadModel.totalLength && downloadModel.status == TaskStatus.Downloading) {
                    downloadModel.speed = 0;
                    downloadModel.status = TaskStatus.Finish;
                } else if (file.length() != downloadModel.totalLength) {
                    downloadModel.speed = 0;
                    downloadModel.status = TaskStatus.Error;
                    AliYunLogHelper.getInstance().addErrorLog("下载失败,文件大小校验失败:" + downloadModel.targetName);
                    Log.e("download", "文件大小校验失败 " + downloadModel.targetName);
                    error = new HttpException(new Exception("文件大小校验失败"));
                }
            }
            publishProgress(downloadModel);
            return downloadModel;
        } else {
            downloadModel.status = TaskStatus.Error;
            AliYunLogHelper.getInstance().addErrorLog("下载失败,文件路径异常");
            error = new HttpException(new Exception("文件路径异常"));
            publishProgress(downloadModel);
            return downloadModel;
        }
    }

    /**
     * Runs on the UI thread instead of onPostExecute once the task was cancelled. It marks the
     * model Pause, even one set to Cancel earlier, and routes it through onProgressUpdate, which
     * stays silent if setCancel(true) was called.
     */
    @Override
    public void onCancelled(DownloadModel downloadModel) {
        super.onCancelled(downloadModel);
        if (downloadModel != null) {
            downloadModel.status = TaskStatus.Pause;
            onProgressUpdate(downloadModel);
        }

    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Runs on the UI thread and reads only times[0]. New, Pause and Error also fire
     * onStatusChange, while Downloading fires only onDownloading. Cancel and Finish fire nothing
     * here, because completion is reported from onPostExecute.
     */
    @Override
    public void onProgressUpdate(DownloadModel... times) {
        if (isCancelled() && cancel) {
            return;
        }
        super.onProgressUpdate(times);
        if (listener != null) {
            switch (times[0].status) {
                case Cancel:
                    break;
                case New:
                    listener.onStatusChange(times[0]);
                    listener.onDownloading(times[0]);
                    break;

                case Downloading:
                    listener.onDownloading(times[0]);
                    break;

                case Pause:
                    listener.onStatusChange(times[0]);
                    listener.onPaused(times[0]);
                    break;

                case Finish:
                    break;

                case Error:
                    listener.onStatusChange(times[0]);
                    listener.onError(times[0], error);
                    break;
            }
        }

    }

    /**
     * Reads the status from the field, which is the same object doInBackground returns; only
     * Finish produces callbacks here, since the other outcomes were already published.
     */
    @Override
    public void onPostExecute(DownloadModel times) {
        super.onPostExecute(times);

        if (listener != null && downloadModel.status == TaskStatus.Finish) {
            listener.onStatusChange(downloadModel);
            listener.onFinished(times);
        }
    }


    // Writes to the target file while updating progress and speed on the model
    public final class ProgressWriter extends RandomAccessFile {
        /**
         * Bytes on disk, starting from the resume offset passed in.
         */
        public long downloaded;

        public ProgressWriter(File file, String mode, long downloaded) throws FileNotFoundException {
            super(file, mode);
            this.downloaded = downloaded;
            this.lastUpdateTime = System.currentTimeMillis();
        }

        public long lastUpdateTime;
        /**
         * Bytes written by this writer; never reset, so speed is an average over the whole
         * attempt.
         */
        public long bytesSinceSpeed = 0;

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);

            downloaded += byteCount;
            bytesSinceSpeed += byteCount;

            downloadModel.downloadLength = downloaded;
            // Elapsed time is cut to whole seconds and raised to at least 1. E.g. 3,000,000 bytes
            // after 2.5 s gives costTime 2 and speed 1,500,000 bytes per second. The time spent on
            // subtitles and whiteboard counts too, because startTime is set before them.
            long costTime = (System.currentTimeMillis() - startTime) / 1000;
            if (costTime == 0) {
                costTime++;
            }
            downloadModel.speed = bytesSinceSpeed / costTime;


            // Writes in between only update the model fields; publishProgress runs at most once
            // per 200 ms.
            if (System.currentTimeMillis() - lastUpdateTime >= 200) {
                downloadModel.status = TaskStatus.Downloading;
                publishProgress(downloadModel);
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reads 8 KB at a time until end of stream or cancellation; the finally block closes the file
     * and both streams even when a write or read throws.
     */
    public final void copyStream(InputStream in, RandomAccessFile out) throws Exception {
        if (in == null || out == null) {
            return;
        }
        int count = 0;
        byte[] buffer = new byte[8192];
        BufferedInputStream reader = new BufferedInputStream(in, 8192);
        try {
            while ((count = reader.read(buffer, 0, 8192)) != -1 && !this.isCancelled()) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            reader.close();
            in.close();
            // count stays 0 only if no read completed, is -1 at end of stream, and is positive
            // when a read completed before the loop stopped or threw; in the last two cases the
            // url goes back to the tail of availableCDN.
            if (count > 0 || count == -1) {
                LPLogger.e("download addLast " + downloadModel.availableCDN.size() + ", " + downloadModel.url);
                downloadModel.availableCDN.addLast(downloadModel.url);
            }
        }
    }

    /**
     * Saves into targetFolder/subtitle/<videoId>; an item with both zhUrl and enUrl gets both
     * files, any other item only its default url. Afterwards onStatusChange receives the model on
     * the worker thread, with local paths for the files that arrived.
     */
    public final void downloadSubtitles() {
        if (VideoPlayerUtils.isEmptyList(downloadModel.subtitleItems)) {
            return;
        }

        File folder = new File(downloadModel.targetFolder + "/subtitle/" + downloadModel.videoId);
        folder.mkdirs();
        for (SubtitleItem item : downloadModel.subtitleItems) {
            if (TextUtils.isEmpty(item.zhUrl) || TextUtils.isEmpty(item.enUrl)) {
                downloadSubtitle(item, folder, 0);
            } else {
                downloadSubtitle(item, folder, 1);
                downloadSubtitle(item, folder, 2);
            }
        }
        listener.onStatusChange(downloadModel);
    }

    // type: 1 = Chinese subtitle, 2 = English subtitle, otherwise the default url
    public final void downloadSubtitle(SubtitleItem item, File folder, int type) {
        String url;
        if (type == 1) {
            url = item.zhUrl;
        } else if (type == 2) {
            url = item.enUrl;
        } else {
            url = item.url;
        }
        // Urls already rewritten to absolute local paths do not start with http, so files fetched
        // on an earlier attempt are skipped.
        if (!url.startsWith("http")) return;
        File file = new File(folder, VideoPlayerUtils.getUrlFileName(url));
        Call<ResponseBody> call = DownloadApiClient.getApi().downloadFile(url);

        BufferedSource bufferedSource = null;
        BufferedSink bufferedSink = null;
        try {
            ResponseBody responseBody = null;
            Response<ResponseBody> response = call.execute();
            responseBody = response.body();
            if (null != responseBody) {
                Sink sink = Okio.sink(file);
                bufferedSink = Okio.buffer(sink);
                BufferedSource source = responseBody.source();
                bufferedSource = source;
                bufferedSink.writeAll(source);
                if (type == 1) {
                    item.zhUrl = file.getAbsolutePath();
                } else if (type == 2) {
                    item.enUrl = file.getAbsolutePath();
                } else {
                    item.url = file.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            PBUtils.closeQuietly(bufferedSource);
            PBUtils.closeQuietly(bufferedSink);
        }
    }


    /**
     * Same fetch-and-rewrite as downloadSubtitle, for the single whiteboardUrl, into
     * targetFolder/whiteboard/<videoId>; the folder is created even when the url is already local.
     */
    public final void downloadWhiteboard() {
        if (TextUtils.isEmpty(downloadModel.whiteboardUrl)) {
            return;
        }

        File folder = new File(downloadModel.targetFolder + "/whiteboard/" + downloadModel.videoId);
        folder.mkdirs();

        if (!downloadModel.whiteboardUrl.startsWith("http")) return;
        File file = new File(folder, VideoPlayerUtils.getUrlFileName(downloadModel.whiteboardUrl));
        Call<ResponseBody> call = DownloadApiClient.getApi().downloadFile(downloadModel.whiteboardUrl);

        BufferedSource bufferedSource = null;
        BufferedSink bufferedSink = null;
        try {
            ResponseBody responseBody = null;
            Response<ResponseBody> response = call.execute();
            responseBody = response.body();
            if (null != responseBody) {
                Sink sink = Okio.sink(file);
                bufferedSink = Okio.buffer(sink);
                BufferedSource source = responseBody.source();
                bufferedSource = source;
                bufferedSink.writeAll(source);
                downloadModel.whiteboardUrl = file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            PBUtils.closeQuietly(bufferedSource);
            PBUtils.closeQuietly(bufferedSink);
        }
    }

}
