/*
 * Callback through which a download reports each change of state of a DownloadTask, passing the
 * task itself; failures also carry an HttpException.
 */
package com.baijiayun.download;

import com.baijiayun.network.HttpException;

/**
 * <pre>
 *     desc   : download 监听器
 * </pre>
 */

public interface DownloadListener {
    void onProgress(DownloadTask task);

    void onError(DownloadTask task, HttpException e);

    void onPaused(DownloadTask task);

    void onStarted(DownloadTask task);

    void onFinish(DownloadTask task);

    void onDeleted(DownloadTask task);
}
