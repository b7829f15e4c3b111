/*
 * Callback that gets a video index and position for a seek-driven switch.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnSeekSwitchVideoListener {
    void seekSwitchVideo(int index, int position);
}
