/*
 * Repeating main-thread tick that follows player events: one group of event codes marks the player
 * as playing and starts ticking, the other marks it as stopped and cancels. Each handled message
 * calls the listener and queues the next one after delayMs, but only while both scheduled and
 * playing are true. setInterval changes the delay from the next tick on.
 */
package com.baijiayun.videoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baijiayun.videoplayer.event.OnCounterListener;

public class CounterTimer {
  public final int messageWhat = 1;
  public int delayMs;
  public boolean scheduled;
  public boolean playing;
  public OnCounterListener listener;
  public Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == messageWhat) {
        // Drops a message that was already queued when stop ran or when playback ended.
        if (!scheduled || !playing) {
          return;
        }
        if (listener != null) {
          listener.onCounterUpdated();
        }
        scheduleNext();
      }
    }
  };

  public CounterTimer(int delayMs) {
    this.delayMs = delayMs;
  }

  public void setCounterListener(OnCounterListener listener) {
    this.listener = listener;
  }

  public void onPlayerEvent(int event, Bundle bundle) {
    boolean playStateChanged = false;
    boolean shouldStart = false;
    switch (event) {
      case -99001:
        playStateChanged = true;
        shouldStart = true;
        playing = true;
        break;
      case -99006:
      case -99004:
        playStateChanged = true;
        shouldStart = true;
        playing = true;
        break;
      case -99016:
      case -99009:
      case -99008:
      case -99007:
      case -99005:
        playStateChanged = true;
        playing = false;
        break;
    }
    // For the stop group, shouldStart stays false, so only stop runs.
    if (playStateChanged) {
      if (shouldStart) {
        start();
      }
      if (!playing) {
        stop();
      }
    }
  }

  public void setInterval(int delayMs) {
    this.delayMs = delayMs;
  }

  public final void start() {
    // start is idempotent; repeated start events do not stack extra tick chains.
    if (scheduled) {
      return;
    }
    scheduled = true;
    handler.removeMessages(messageWhat);
    // The first tick is sent with no delay, so the listener fires at once on start.
    handler.sendEmptyMessage(messageWhat);
  }

  public final void stop() {
    scheduled = false;
    handler.removeMessages(messageWhat);
  }

  public final void scheduleNext() {
    // Reads delayMs each time, so setInterval takes effect from the next tick.
    handler.removeMessages(messageWhat);
    handler.sendEmptyMessageDelayed(messageWhat, delayMs);
  }

}
