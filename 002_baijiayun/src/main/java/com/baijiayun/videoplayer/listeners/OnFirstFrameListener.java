/*
 * Callback interface with a single no-argument method, onFirstFrame.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnFirstFrameListener {
    void onFirstFrame();
}
