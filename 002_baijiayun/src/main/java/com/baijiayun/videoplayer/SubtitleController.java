/*
 * Loads a WebVTT subtitle file on a background HandlerThread and, on each playback time tick,
 * posts the matching cues to a listener on the main thread. Message 0 decodes the file from an
 * http(s) URL or a local path. Message 1 carries a playback time. loaded and paused are atomic
 * flags shared between the player callback, the worker thread and callers. release() must be
 * called to unregister the listener and stop the thread.
 */
package com.baijiayun.videoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.subtitle.Subtitle;
import com.baijiayun.videoplayer.subtitle.SubtitleDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubtitleController {

    public IBJYVideoPlayer player;
    public OnCubChangeListener cubChangeListener;
    public Handler mainHandler;
    public Handler workHandler;
    public HandlerThread handlerThread;
    public AtomicBoolean loaded = new AtomicBoolean(false);
    public AtomicBoolean paused = new AtomicBoolean(false);
    public String subtitleFormat = "vtt";
    public String subtitlePath;
    public SubtitleDecoder decoder;
    public Subtitle subtitle = null;
    public OnPlayingTimeChangeListener playingTimeListener;

    public SubtitleController(IBJYVideoPlayer player) {
        this.player = player;
        // The listener is registered before workHandler exists. The lambda reads workHandler only
        // when it is called, not when it is created.
        registerTimeListener();
        startWorkerThread();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setSubtitleUrl(String url) {
        // An empty URL or the URL already loaded is ignored. The suffix is the text after the last
        // dot: "a.vtt" gives "vtt", while "a.srt" or a name with no dot gives a suffix that does
        // not match, and the URL is ignored.
        if (TextUtils.isEmpty(url) || url.equals(subtitlePath)) return;
        String suffix = "";
        int index = url.lastIndexOf(".");
        if (index > 0) {
            suffix = url.substring(index + 1);
        }
        if (subtitleFormat.equals(suffix)) {
            // loaded is cleared before the path and decoder are swapped, so time ticks stop
            // emitting cues from the old subtitle until the new decode succeeds.
            loaded.set(false);
            this.subtitlePath = url;
            decoder = SubtitleDecoderFactory.createDecoder(subtitleFormat);
            triggerDecode();
        }
    }

    public void setCubChangeListener(OnCubChangeListener cubChangeListener) {
        this.cubChangeListener = cubChangeListener;
    }

    public final void triggerDecode() {
        // Removes any decode request still waiting, so quick URL changes queue at most one decode.
        workHandler.removeMessages(0);
        workHandler.sendEmptyMessage(0);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    public void release() {
        if (player != null) {
            // The listener is removed first so no new time messages arrive. Then both queues are
            // emptied and the looper is stopped.
            player.removeOnPlayingTimeChangeListener(playingTimeListener);
            player = null;
        }
        cubChangeListener = null;
        workHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
    }

    public final void startWorkerThread() {
        handlerThread = new HandlerThread("SubtitleEngine");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), msg -> {
            switch (msg.what) {
                case 0:
                    if (decoder != null) {
                        try {
                            if (this.subtitlePath.startsWith("http://") || this.subtitlePath.startsWith("https://")) {
                                subtitle = decoder.decode(new URL(this.subtitlePath).openStream());
                            } else {
                                subtitle = decoder.decode(new FileInputStream(new File(this.subtitlePath)));
                            }
                            // Set only after a decode succeeds. After an IOException loaded stays
                            // false, and ticks produce no cues.
                            loaded.set(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // Ticks are dropped while loading or paused, so no cue update is sent for
                    // them.
                    if (loaded.get() && !paused.get()) {
                        // Scales arg1 by 1,000,000 before the lookup, so a tick of 5 becomes
                        // 5,000,000.
                        long time = msg.arg1 * 1000L * 1000L;
                        if (cubChangeListener != null) {
                            // Past the last cue the listener receives null, which clears the shown
                            // subtitle.
                            if (time > subtitle.getLastCueEndTime()) { // 超出最后一条字幕
                                mainHandler.post(() -> {
                                    // Checked again on the main thread, because release() may set
                                    // the listener to null after the post.
                                    if (cubChangeListener != null) {
                                        cubChangeListener.onCubChange(null);
                                    }
                                });
                            } else {
                                mainHandler.post(() -> {
                                    if (cubChangeListener != null) {
                                        cubChangeListener.onCubChange(subtitle.getCues(time));
                                    }
                                });
                            }
                        }
                    }
                    break;
            }
            return false;
        });
    }

    public final void registerTimeListener() {
        playingTimeListener = (timeMs, maxTimeMs) -> {
            // Removes any tick still waiting before posting the new one. Only the newest playback
            // time is handled when the worker falls behind.
            workHandler.removeMessages(1);
            Message message = workHandler.obtainMessage();
            message.what = 1;
            message.arg1 = timeMs;
            workHandler.sendMessage(message);
        };
        player.addOnPlayingTimeChangeListener(playingTimeListener);
    }
}
