/*
 * Callbacks for a download model's status changes and progress updates.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;

public interface BaseDownloadListener {
    void onStatusChange(DownloadModel downloadModel);
    void onProgressChange(DownloadModel downloadModel);
}
