/*
 * Adds per-status callbacks; DownloadTask calls them for downloading, paused and finished models,
 * and for errors together with their HttpException.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.network.HttpException;

public interface DownloadListener extends BaseDownloadListener {
    void onDownloading(DownloadModel times);
    void onError(DownloadModel downloadModel, HttpException error);
    void onPaused(DownloadModel downloadModel);
    void onFinished(DownloadModel downloadModel);
}
