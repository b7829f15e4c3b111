/*
 * Downloads one video file in the background with resumable HTTP range requests, after first
 * fetching its subtitle and whiteboard files, and reports to a DownloadCallback. doInBackground
 * drives the whole flow and writes every outcome into the shared DownloadModel.
 * ProgressRandomAccessFile updates downloadLength and speed as bytes are written and publishes
 * progress about every 200 ms. onProgressUpdate maps the model's status to callback methods, while
 * onPostExecute reports only the Finish status. The error field carries the reason for the latest
 * Error status.
 */
package com.baijiayun.videoplayer;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.TaskStatus;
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

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 下载视频任务
 */

public class DownloadAsyncTask extends AsyncTask<Void, DownloadModel, DownloadModel> {

    public DownloadModel downloadModel;
    public DownloadCallback callback;
    /**
     * Set through setCancelledByUser before cancelling; it chooses Cancel over Pause in
     * doInBackground and silences progress callbacks once the task is cancelled.
     */
    public boolean cancelledByUser = false;
    /**
     * Set when the real work starts, before subtitles and the whiteboard are fetched, so their
     * time also counts in the speed that ProgressRandomAccessFile computes.
     */
    public long startTime;
    public HttpException error;

    public DownloadAsyncTask(DownloadModel downloadModel, DownloadCallback callback) {
        this.downloadModel = downloadModel;
        this.callback = callback;
    }

    @Override
    public DownloadModel doInBackground(Void... params) {
        // Default reason, replaced by a specific one on each failure path below.
        error = new HttpException(new Exception("未知错误"));
        // The task was cancelled before it ran: a user cancel becomes Cancel, a still-New task
        // becomes Pause, and any other status is left as it is.
        if (isCancelled()) {
            if(cancelledByUser){
                downloadModel.status = TaskStatus.Cancel;
            }else if(downloadModel.status == TaskStatus.New){
                downloadModel.status = TaskStatus.Pause;
            }
            publishProgress(downloadModel);
            return downloadModel;
        }

        startTime = System.currentTimeMillis();

        // Resume point is the number of bytes already saved by an earlier run, e.g. 5,000 of
        // 20,000.
        long offset = downloadModel.downloadLength;
        downloadModel.speed = 0;

        //下载字幕
        downloadSubtitles();

        //下载白板
        downloadWhiteboard();


        Response<ResponseBody> response;
        try {
            HashMap<String, String> headers = new HashMap<>(1);
            // HTTP Range header asking only for bytes from offset to the end, e.g. "bytes=5000-"
            // when 5,000 bytes are already saved.
            headers.put("RANGE", "bytes=" + offset + "-");
            Call<ResponseBody> call = ApiServiceProvider.getApiService().downloadFile(downloadModel.url, headers);
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(1000,e.getMessage());
            publishProgress(downloadModel);
            return downloadModel;
        } finally {
            // The URL is taken off availableCDN whether the request succeeds or throws;
            // writeStream puts it back at the end of the list after reading.
            downloadModel.availableCDN.remove(downloadModel.url);
        }

        // 403, 404 and any 5xx end the task with Error; other codes, including unlisted 4xx ones,
        // go on to writing the body.
        if (response.code() == 403 || response.code() == 404 || response.code() >= 500) {
            //403 Forbidden
            //404 Not Found
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(response.code(),"服务器内部错误");
            publishProgress(downloadModel);
            return downloadModel;
        }

        if (TextUtils.isEmpty(downloadModel.targetFolder)) {
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(new Exception("文件路径异常"));
            publishProgress(downloadModel);
            return downloadModel;
        }
        File downloadFile = new File(downloadModel.targetFolder);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }

        // Checks the resume offset against the expected size. With totalLength 20,000, offset
        // 25,000 is an Error and offset 20,000 is already Finish, while offset 0 with totalLength
        // 0 still downloads. The Finish case publishes nothing, and onPostExecute reports it.
        if (offset > downloadModel.totalLength) {
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(new Exception("断点文件异常，需要删除后重新下载"));
            publishProgress(downloadModel);
            return downloadModel;
        } else if (offset == downloadModel.totalLength && offset > 0) {
            downloadModel.status = TaskStatus.Finish;
            return downloadModel;
        }

        File file = new File(downloadModel.targetFolder, downloadModel.targetName);
        RandomAccessFile randomAccessFile;
        try {
            // Opening in "rw" mode keeps the bytes already there, and seeking to offset places the
            // ranged response right after them.
            randomAccessFile = new ProgressRandomAccessFile(file, "rw", offset);
            randomAccessFile.seek(offset);
        } catch (Exception e) {
            e.printStackTrace();
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(e);
            publishProgress(downloadModel);
            return downloadModel;
        }

        // Without a body, the file opened above is closed before the error is reported.
        if (response.body() == null) {
            try {
                randomAccessFile.close();
            } catch (IOException ignored) {
            }
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(response.code(), response.message());
            publishProgress(downloadModel);
            return downloadModel;
        }
        InputStream inputStream = response.body().byteStream();
        try {
            // Status must still be Downloading after the write for the success branch below to
            // pick Finish.
            downloadModel.status = TaskStatus.Downloading;
            callback.onDownloadQueued(downloadModel);
            writeStream(inputStream, randomAccessFile);
        } catch (Exception e) {
            e.printStackTrace();
            downloadModel.speed = 0;
            downloadModel.status = TaskStatus.Error;
            error = new HttpException(1001,e.getMessage());
            publishProgress(downloadModel);
            return downloadModel;
        }

        // Final status: a cancel during writing gives Pause without checking the file, a length
        // equal to totalLength gives Finish, and any other length gives Error.
        if (isCancelled()) {
            downloadModel.speed = 0;
            downloadModel.status = TaskStatus.Pause;
        } else if (file.length() == downloadModel.totalLength && downloadModel.status == TaskStatus.Downloading) {
            // success
            downloadModel.speed = 0;
            downloadModel.status = TaskStatus.Finish;
        } else if (file.length() != downloadModel.totalLength) {
            // file length error
            downloadModel.speed = 0;
            downloadModel.status = TaskStatus.Error;
            Log.e("download", "文件大小校验失败 " + downloadModel.targetName);
            error = new HttpException(new Exception("文件大小校验失败"));
        }
        publishProgress(downloadModel);
        return downloadModel;
    }

    @Override
    public void onCancelled(DownloadModel downloadModel) {
        super.onCancelled(downloadModel);
        if (downloadModel != null) {
            downloadModel.status = TaskStatus.Pause;
            onProgressUpdate(downloadModel);
        }
    }

    public void setCancelledByUser(boolean cancelledByUser){
        this.cancelledByUser = cancelledByUser;
    }

    @Override
    public void onProgressUpdate(DownloadModel... values) {
        // After a user cancel no further callbacks are sent, including the Pause from onCancelled.
        if (isCancelled() && cancelledByUser) {
            return;
        }
        super.onProgressUpdate(values);
        if (callback != null) {
            // New, Pause and Error also fire onDownloadQueued before their own callback. Finish
            // and Cancel fall to default; Finish is reported by onPostExecute.
            switch (values[0].status) {
                case New:
                    callback.onDownloadQueued(values[0]);
                    callback.onDownloadStart(values[0]);
                    break;
                case Downloading:
                    callback.onDownloadStart(values[0]);
                    break;
                case Pause:
                    callback.onDownloadQueued(values[0]);
                    callback.onDownloadPause(values[0]);
                    break;
                case Error:
                    callback.onDownloadQueued(values[0]);
                    callback.onDownloadError(values[0],error);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPostExecute(DownloadModel downloadModel) {
        super.onPostExecute(downloadModel);
        // The status is read from the field, the same object doInBackground returns.
        if (callback != null && this.downloadModel.status == TaskStatus.Finish) {
            callback.onDownloadQueued(this.downloadModel);
            callback.onDownloadSuccess(downloadModel);
        }
    }

    /**
     * Copies the response into the file in 8 KB chunks until the stream ends or the task is
     * cancelled. The file and streams are closed even when a read or write throws, and the
     * exception still reaches doInBackground.
     */
    public final void writeStream(InputStream is, RandomAccessFile raf) throws Exception {
        if (is == null || raf == null) {
            return;
        }
        final int BUFF_LEN = 1024 * 8;
        byte[] buffer = new byte[BUFF_LEN];
        int len = 0;
        BufferedInputStream bis = new BufferedInputStream(is, BUFF_LEN);
        try {
            while ((len = bis.read(buffer, 0, BUFF_LEN)) != -1 && !isCancelled()) {
                raf.write(buffer, 0, len);
            }
        } finally {
            raf.close();
            bis.close();
            is.close();

            // len is -1 when the stream was read to its end and positive when the loop stopped
            // after a read, and in both cases the URL goes back at the tail of availableCDN. The
            // URL stays off the list only while len is still 0, e.g. when the first read throws.
            if (len > 0 || len == -1) {
                LPLogger.e("download addLast "+downloadModel.availableCDN.size()+", "+downloadModel.url);
                downloadModel.availableCDN.addLast(downloadModel.url);
            }

        }
    }

    /**
     * Fetches each subtitle whose URL starts with http into targetFolder/subtitle/videoId and, on
     * success, swaps the item's url for the local path, so a later run skips items already saved.
     * An IOException skips just that item, but a missing body returns at once and skips the
     * onDownloadQueued call at the end.
     */
    public final void downloadSubtitles() {
        if (VideoPlayerUtils.isEmptyList(downloadModel.subtitleItems)) {
            return;
        }
        File subtitleDir = new File(downloadModel.targetFolder + "/subtitle/" + downloadModel.videoId);
        subtitleDir.mkdirs();
        for (SubtitleItem subtitleItem : downloadModel.subtitleItems) {
            if (!subtitleItem.url.startsWith("http")) {
                continue;
            }
            File subtitleFile = new File(subtitleDir, VideoPlayerUtils.getUrlFileName(subtitleItem.url));
            Call<ResponseBody> call = ApiServiceProvider.getApiService().downloadFile(subtitleItem.url);
            BufferedSink bufferedSink = null;
            BufferedSource source = null;
            try {
                ResponseBody body = call.execute().body();
                if (body == null) {
                    return;
                }
                bufferedSink = Okio.buffer(Okio.sink(subtitleFile));
                source = body.source();
                bufferedSink.writeAll(source);
                subtitleItem.url = subtitleFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                PBUtils.closeQuietly(source);
                PBUtils.closeQuietly(bufferedSink);
            }
        }
        callback.onDownloadQueued(downloadModel);
    }

    /**
     * Same pattern for the single whiteboard file under targetFolder/whiteboard/videoId. The
     * directory is created first, a url not starting with http (such as a path saved by an earlier
     * run) stops there, and a successful copy replaces whiteboardUrl with the local path.
     */
    public final void downloadWhiteboard() {
        if (TextUtils.isEmpty(downloadModel.whiteboardUrl)) {
            return;
        }

        File whiteboardDir = new File(downloadModel.targetFolder + "/whiteboard/" + downloadModel.videoId);
        whiteboardDir.mkdirs();
        if (!downloadModel.whiteboardUrl.startsWith("http")) {
            return;
        }

        File whiteboardFile = new File(whiteboardDir, VideoPlayerUtils.getUrlFileName(downloadModel.whiteboardUrl));
        Call<ResponseBody> call = ApiServiceProvider.getApiService().downloadFile(downloadModel.whiteboardUrl);
        BufferedSink bufferedSink = null;
        BufferedSource source = null;
        try {
            ResponseBody body = call.execute().body();
            if (body == null) {
                return;
            }
            bufferedSink = Okio.buffer(Okio.sink(whiteboardFile));
            source = body.source();
            bufferedSink.writeAll(source);
            downloadModel.whiteboardUrl = whiteboardFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            PBUtils.closeQuietly(source);
            PBUtils.closeQuietly(bufferedSink);
        }
    }


    /**
     * 包装进度
     */
    public final class ProgressRandomAccessFile extends RandomAccessFile {
        /**
         * Absolute position in the file; it starts at the resume offset, so downloadLength also
         * counts bytes from earlier runs.
         */
        public long offset;
        /**
         * Bytes written by this run only, used for the speed.
         */
        public long sessionBytes = 0;
        public long lastUpdateTime;

        public ProgressRandomAccessFile(File file, String mode, long offset) throws FileNotFoundException {
            super(file, mode);
            this.offset = offset;
            lastUpdateTime = System.currentTimeMillis();
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            this.offset += count;
            sessionBytes += count;
            downloadModel.downloadLength = this.offset;
            // Speed in bytes per second over whole seconds since startTime, with the divisor
            // raised to 1 under one second. For example, 3,000 bytes after 400 ms reads as
            // 3,000/s, and 3,000,000 bytes after 2,500 ms gives 3,000,000 / 2 = 1,500,000/s.
            long duration = (System.currentTimeMillis() - startTime) / 1000;
            if (duration == 0) {
                duration += 1;
            }
            downloadModel.speed = sessionBytes / (duration);
            // Progress is published at most about every 200 ms rather than on every 8 KB write.
            if (System.currentTimeMillis() - lastUpdateTime >= 200) {
                downloadModel.status = TaskStatus.Downloading;
                publishProgress(downloadModel);
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
}
