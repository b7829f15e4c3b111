/*
 * Runs a repeating tick on the main looper while playback is active, calling the listener about
 * every delayMillis. onPlayEvent sorts player event codes into ones that set playing and start
 * counting and ones that clear it and stop. The handler forwards a tick and queues the next only
 * while both counting and playing are true, so the chain ends by itself otherwise.
 */
package com.baijiayun.videoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baijiayun.videoplayer.event.OnCounterListener;

public class PlaybackTickCounter {

    public final int tickMessage = 1;

    public boolean playing;
    public boolean counting;
    public int delayMillis;

    public Handler handler;

    public OnCounterListener counterListener;

    public PlaybackTickCounter(int delayMillis) {
        // A main-looper handler means onCounterUpdated always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == tickMessage) {
                    // A tick that arrives after stopping, or while not playing, is dropped and
                    // does not reschedule, which ends the chain.
                    if (!counting || !playing) {
                        return;
                    }
                    if (counterListener != null) {
                        counterListener.onCounterUpdated();
                    }
                    scheduleDelayedTick();
                }
            }
        };
        this.delayMillis = delayMillis;
    }

    public void setCounterListener(OnCounterListener counterListener) {
        this.counterListener = counterListener;
    }

    public void onPlayEvent(int type, Bundle bundle) {
        boolean startCount = false;
        boolean stopCount = false;
        // There is no default case, so any other code leaves playing and counting unchanged.
        switch (type) {
            // 开始计数的事件
            case -99001:
            case -99004:
            case -99006:
                playing = true;
                startCount = true;
                break;

            // 停止计数的事件
            case -99005:
            case -99007:
                playing = false;
                stopCount = true;
                break;

            case -99008:
            case -99009:
            case -99016:
                playing = false;
                stopCount = true;
                break;
        }

        if (startCount) startCounting();
        if (stopCount) stopCounting();
    }

    /**
     * A pending tick keeps its old delay; the new value applies from the next scheduleDelayedTick.
     */
    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public final void startCounting() {
        // The flag blocks a second chain; the first tick is sent at once rather than after
        // delayMillis.
        if (counting) {
            return;
        }
        counting = true;
        handler.removeMessages(tickMessage);
        handler.sendEmptyMessage(tickMessage);
    }

    public final void scheduleDelayedTick() {
        // Removing first keeps at most one tick queued.
        handler.removeMessages(tickMessage);
        handler.sendEmptyMessageDelayed(tickMessage, delayMillis);
    }

    public final void stopCounting() {
        counting = false;
        handler.removeMessages(tickMessage);
    }

}
