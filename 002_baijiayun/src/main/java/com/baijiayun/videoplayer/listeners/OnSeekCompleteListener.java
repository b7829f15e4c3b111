package com.baijiayun.videoplayer.listeners;

public interface OnSeekCompleteListener {
    /**
     * Positions in seconds: where the seek started and where playback is now.
     */
    void onSeekComplete(int positionBefore, int positionNow);
}
