package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;

/**
 * The store of download models, under the names DownloadManager gives it. It is the
 * DownloadStateListener that DownloadTaskImpl reports to: a queued model is saved, a cancelled
 * (deleted) one is removed.
 */
public interface ModelStoreCallback extends DownloadStateListener {
    void onModelSaved(DownloadModel model);

    void onModelRemoved(DownloadModel model);

    @Override
    default void onDownloadQueued(DownloadModel model) {
        onModelSaved(model);
    }

    @Override
    default void onDownloadCancelled(DownloadModel model) {
        onModelRemoved(model);
    }
}
