/*
 * Polls an IjkVideoPlayer every five seconds to report when a remote stream looks frozen and when
 * it recovers. start schedules a Timer whose task posts each check to the main thread, where the
 * frozen flag is read and the listener is called. stop cancels that timer. The listener must be
 * set before the first check runs, since the check calls it without a null test.
 */
package com.baijiayun.videoplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.videoplayer.IjkVideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class StreamQualityRtmp {

  public Handler handler = new Handler(Looper.getMainLooper());
  public boolean paused;
  public IjkVideoPlayer stats;
  public StreamQualityRtmpEvent listener;
  public Timer timer;
  public boolean frozen = false;
  public String streamName;
  public final String tag = "StreamQualityRtmp";

  public interface StreamQualityRtmpEvent {

    void onRemoteFrameFreeze(String streamName);

    void onRemoteFrameNormal(String streamName);
  }

  public StreamQualityRtmp(String streamName, IjkVideoPlayer stats) {
    this.streamName = streamName;
    this.stats = stats;
  }

  public void setListener(StreamQualityRtmpEvent listener) {
    this.listener = listener;
  }

  public void start() {
    // The null check means repeated start calls keep the one running timer.
    if (timer == null) {
      timer = new Timer();
      timer.schedule(
          new TimerTask() {
            @Override
            public void run() {
              handler.post(
                  () -> {
                    // For example, 3 fps while not paused reports a freeze, and every later tick
                    // repeats it while the condition holds. Pausing while frozen takes the else
                    // branch, so the next tick reports normal once.
                    if (!paused && (stats.isAudioBufferEmpty() || stats.getVideoFps() < 5)) {
                      frozen = true;
                      listener.onRemoteFrameFreeze(streamName);
                    } else if (frozen) {
                      listener.onRemoteFrameNormal(streamName);
                      frozen = false;
                    }
                  });
            }
          },
          0,
          5000);
    }
  }

  public void stop() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      // A cancelled Timer accepts no new tasks, so clearing the field lets a later start build a
      // fresh one.
      timer = null;
    }
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }
}
