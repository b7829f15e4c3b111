/*
 * Callback pair for when a playback switch is ready and when it succeeds.
 */
package com.baijiayun.videoplayer.listeners;

public interface OnSwitchPlaybackListener {
    void onSwitchPlaybackReady();

    void onSwitchPlaybackSuccess();
}
