package com.baijiayun.videoplayer.listeners;

public interface OnBufferedUpdateListener {
    /**
     * percent is the buffered part of the video, 0..100.
     */
    void onBufferedPercentageChange(int percent);
}
