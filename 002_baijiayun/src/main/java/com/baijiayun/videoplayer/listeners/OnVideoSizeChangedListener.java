/*
 * Single-method callback that takes a width and height as ints.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
