package com.baijiayun.videoplayer.event;

/**
 * Called on every tick of CounterTimer.
 */
public interface OnCounterListener {
    void onCounterUpdated();
}
