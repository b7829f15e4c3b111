/*
 * Declares the full set of download lifecycle callbacks, adding start, error, success and pause to
 * the inherited queued and cancelled events.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.network.HttpException;

public interface DownloadCallback extends DownloadStateListener{
    void onDownloadStart(DownloadModel model);

    void onDownloadError(DownloadModel model, HttpException e);

    void onDownloadSuccess(DownloadModel model);

    void onDownloadPause(DownloadModel model);
}
