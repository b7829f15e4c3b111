/*
 * Decodes one or two subtitle files on a background HandlerThread. On each playback time tick from
 * the player, it looks up the cues for that moment and hands them to the listener on the main
 * thread. workHandler takes two message kinds: 0 decodes the URLs set by setSubtitleUrls, and 1
 * looks up cues once loading has finished and playback is not paused. loaded and paused are
 * atomics because the calling thread and the worker share them.
 */
package com.baijiayun.videoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.subtitle.Cue;
import com.baijiayun.videoplayer.subtitle.OnCubChangeListener;
import com.baijiayun.videoplayer.subtitle.Subtitle;
import com.baijiayun.videoplayer.subtitle.SubtitleDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 字幕引擎
 */

public class SubtitleEngine {
    public Handler workHandler;
    public Handler mainHandler;
    public HandlerThread workThread;
    public IBJYVideoPlayer player;
    public OnPlayingTimeChangeListener timeListener;
    public OnCubChangeListener subtitleListener;
    public String subtitleUrl;
    public String secondUrl;
    /**
     * Only subtitle URLs whose extension equals this value are accepted, and the decoder is
     * created for it.
     */
    public String format = "vtt";
    public SubtitleDecoder decoder;

    public AtomicBoolean loaded = new AtomicBoolean(false);
    public AtomicBoolean paused = new AtomicBoolean(false);

    public Subtitle primarySubtitle = null;
    public Subtitle secondarySubtitle = null;

    public SubtitleEngine(IBJYVideoPlayer player) {
        this.player = player;
        registerTimeListener();
        initWorker();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setSubtitleUrl(String subtitleUrl) {
        setSubtitleUrls(subtitleUrl, "");
    }

    public void setSubtitleUrls(String primaryUrl, String secondaryUrl) {
        // A blank URL, or the one already set, is ignored, so repeated calls with the same primary
        // do not reload.
        if (!TextUtils.isEmpty(primaryUrl) && !primaryUrl.equals(subtitleUrl)) {
            String ext = "";
            int last = primaryUrl.lastIndexOf(".");
            // The extension is the text after the last dot; last > 0 ignores a dot at index 0, and
            // "a/b.vtt" gives "vtt".
            if (last > 0) {
                ext = primaryUrl.substring(last + 1);
            }
            // secondUrl is cleared before the primary format check, so it is dropped even when the
            // primary is then rejected.
            secondUrl = null;
            if (!TextUtils.isEmpty(secondaryUrl)) {
                String secondaryExt = "";
                last = secondaryUrl.lastIndexOf(".");
                if (last > 0) {
                    secondaryExt = secondaryUrl.substring(last + 1);
                }
                if (format.equals(secondaryExt)) {
                    secondUrl = secondaryUrl;
                }
            }
            if (format.equals(ext)) {
                // loaded goes false before the reload is queued, so lookups stop until the new
                // files are decoded.
                loaded.set(false);
                subtitleUrl = primaryUrl;
                decoder = SubtitleDecoderFactory.createDecoder(format);
                requestLoad();
            }
        }
    }

    public void setSubtitleListener(OnCubChangeListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    public void release() {
        if (player != null) {
            player.removeOnPlayingTimeChangeListener(timeListener);
            player = null;
        }
        subtitleListener = null;
        // Drops pending loads, lookups and queued main-thread posts before the worker thread
        // stops.
        workHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        workThread.quit();
    }

    public final void initWorker() {
        workThread = new HandlerThread("SubtitleEngine");
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), msg -> {
            switch (msg.what) {
                case 0:
                    // load subtitle
                    if (decoder != null) {
                        try {
                            if (subtitleUrl.startsWith("http://") || subtitleUrl.startsWith("https://")) {
                                URL url = new URL(subtitleUrl);
                                primarySubtitle = decoder.decode(url.openStream());
                            } else {
                                FileInputStream fis = new FileInputStream(new File(subtitleUrl));
                                primarySubtitle = decoder.decode(fis);
                            }
                            if (!TextUtils.isEmpty(secondUrl)) {
                                if (secondUrl.startsWith("http://") || secondUrl.startsWith("https://")) {
                                    URL url = new URL(secondUrl);
                                    secondarySubtitle = decoder.decode(url.openStream());
                                } else {
                                    FileInputStream fis = new FileInputStream(new File(secondUrl));
                                    secondarySubtitle = decoder.decode(fis);
                                }
                            } else {
                                secondarySubtitle = null;
                            }
                            // Reached only when every decode finished without an IOException; on
                            // failure loaded stays false and lookups keep being skipped.
                            loaded.set(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // find cub
                    if (loaded.get() && !paused.get()) {
                        // arg1 is scaled by 1,000,000 into the unit that cue end times use, so 12
                        // becomes 12,000,000.
                        long time = msg.arg1 * 1000L * 1000L;
                        if (subtitleListener != null) {
                            if (time > primarySubtitle.getLastCueEndTime()) {
                                mainHandler.post(() -> {
                                    // subtitleListener is checked again inside the post because
                                    // release may clear it before the post runs.
                                    if (subtitleListener != null) {
                                        subtitleListener.onCubChange(null);
                                    }
                                });
                            } else {
                                mainHandler.post(() -> {
                                    if (primarySubtitle != null && subtitleListener != null) {
                                        List<Cue> cues = primarySubtitle.getCues(time);
                                        if (secondarySubtitle != null) {
                                            List<Cue> secondaryCues = secondarySubtitle.getCues(time);
                                            // Secondary cues are paired with primary cues by
                                            // index, up to the shorter list, and appended after a
                                            // line break.
                                            for (int i = 0; i < secondaryCues.size() && i < cues.size(); i++) {
                                                Cue secondaryCue = secondaryCues.get(i);
                                                Cue primaryCue = cues.get(i);
                                                // hasConcat marks a cue as already merged, so if the
                                                // same Cue object comes back on a later tick its
                                                // text is not appended again.
                                                if (primaryCue != null && !primaryCue.hasConcat) {
                                                    primaryCue.text = primaryCue.text + "\n" + secondaryCue.text;
                                                    primaryCue.hasConcat = true;
                                                }
                                            }
                                        }
                                        subtitleListener.onCubChange(cues);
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
        timeListener = (currentTime, duration) -> {
            // Pending lookups are dropped so only the latest time waits on the worker, and a slow
            // lookup cannot build a backlog of stale ticks.
            workHandler.removeMessages(1);
            Message msg = workHandler.obtainMessage();
            msg.what = 1;
            msg.arg1 = currentTime;
            workHandler.sendMessage(msg);
        };
        player.addOnPlayingTimeChangeListener(timeListener);
    }

    public final void requestLoad() {
        // An unstarted load is replaced in the same way, so at most one load of the latest URLs is
        // queued.
        workHandler.removeMessages(0);
        workHandler.sendEmptyMessage(0);
    }
}
