package com.baijiayun.download;

import androidx.lifecycle.LifecycleOwner;

import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;

/**
 * A download that can cover a video or audio file plus a signal file. The work runs
 * asynchronously, and progress is reported through DownloadListener.
 */
public interface DownloadTask {

    /**
     * 开始视频下载任务
     */
    void start();

    /**
     * 暂停视频下载任务
     */
    void pause();

    /**
     * 取消视频下载任务
     */
    void cancel();

    /**
     * 删除下载的文件
     */
    void deleteFiles();

    /**
     * 设置回调监听
     *
     * @param listener {@link DownloadListener}
     */
    void setDownloadListener(DownloadListener listener);

    /**
     * 获取视频的下载信息
     *
     * @return {@link DownloadModel}
     */
    DownloadModel getVideoDownloadInfo();
    /**
     * 获取信号流的下载信息
     *
     * @return {@link DownloadModel}
     */
    DownloadModel getSignalDownloadInfo();
    /**
     * 获取该任务状态
     *
     * @return {@link TaskStatus}
     */
    TaskStatus getTaskStatus();
    /**
     * 获取下载速度
     *
     * @return 下载速度
     */
    long getSpeed();

    /**
     * Percentage from 0 to 100, summed over every file of the task.
     */
    float getProgress();

    long getTotalLength();

    long getDownloadedLength();

    DownloadType getDownloadType();

    String getVideoFileName();

    String getSignalFileName();

    long getVideoDuration();

    /**
     * 获取视频文件的路径，对应{@link DownloadModel#targetFolder} 和 {@link DownloadModel#targetName}的路径文件
     *
     * @return 视频文件路径
     */
    String getVideoFilePath();

    /**
     * 获取信令文件的路径，对应{@link DownloadModel#targetFolder} 和 {@link DownloadModel#targetName}的路径文件
     *
     * @return 信令文件路径
     */
    String getSignalFilePath();

    /**
     * Ties the task to an owner's lifecycle so that it stops when the owner is destroyed.
     */
    void addLifecycle(LifecycleOwner lifecycleOwner);
}
