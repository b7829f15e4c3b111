/*
 * Receives notice when a download model is queued or cancelled.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;

public interface DownloadStateListener {
    void onDownloadQueued(DownloadModel model);

    void onDownloadCancelled(DownloadModel model);
}
