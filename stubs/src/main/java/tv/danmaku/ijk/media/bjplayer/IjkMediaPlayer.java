// Stand-in for the native media engine (ijkplayer fork, tv.danmaku.ijk.media.bjplayer), which no
// registry serves and which cannot run on the JVM. It decodes nothing: prepareAsync opens the
// source (a file path, file:// or http(s) URL, also behind the "ijkio:cache:ffio:" prefix), reads
// the duration from the MP4 mvhd box and the picture size from the first tkhd box, and playback
// then runs by a clock on SystemClock.uptimeMillis. Every callback is posted to the main looper.
package tv.danmaku.ijk.media.bjplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baijiayun.network.OkHttpClientSingleton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class IjkMediaPlayer implements IMediaPlayer {
    /** Error "what" codes of this engine: the source can't be opened / an HTTP status (extra). */
    private static final int ERROR_OPEN = -10000, ERROR_HTTP = -10002;
    private static final String CACHE_PREFIX = "ijkio:cache:ffio:";
    private static int logLevel = 6;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private String dataSource, logPath;
    private boolean prepared, playing, looping, audioStarted;
    private long duration, fileSize, basePosition, baseTime;
    private int width, height;
    private float speed = 1f;
    private final Runnable endRunnable = this::onEnd;

    /** Levels as android.util.Log: 3 debug ... 6 error; lines below it are not written to the log file. */
    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, long value) {
        options.put(name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public void setLogFilePath(String path) {
        logPath = path;
    }

    public void setDataSource(String path) {
        if (dataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        dataSource = path;
        // The cache protocol opens its cache file with the source, before a byte is fetched.
        String cachePath = options.get("cache_file_path");
        if (path.startsWith(CACHE_PREFIX) && cachePath != null) {
            try {
                new File(cachePath).createNewFile();
            } catch (IOException e) {
                log(6, "cache file " + cachePath + ": " + e.getMessage());
            }
        }
    }

    /** The xor key of an encrypted (.ev2) source is not applied: the file is read as it is. */
    public void setDataSource(String path, char[] xorSource, long fileLength) {
        setDataSource(path);
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Opens and reads the source on the calling thread, then posts onPrepared, onVideoSizeChanged
     * (when a picture size is known), onBufferingUpdate(100) and onInfo(3, render start), or
     * onError when the source can't be read.
     */
    public void prepareAsync() {
        if (dataSource == null || prepared) {
            throw new IllegalStateException("prepareAsync in a wrong state");
        }
        String path = dataSource.startsWith(CACHE_PREFIX) ? dataSource.substring(CACHE_PREFIX.length()) : dataSource;
        log(3, "open " + path);
        File file = null;
        RandomAccessFile media = null;
        boolean temporary = false;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                String cachePath = options.get("cache_file_path");
                temporary = cachePath == null;
                file = temporary ? File.createTempFile("ijk", ".media") : new File(cachePath);
                media = new RandomAccessFile(file, "rw");
                int status = fetch(path, media);
                if (status != 0) {
                    fail(ERROR_HTTP, status);
                    return;
                }
            } else {
                file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
                media = new RandomAccessFile(file, "r");
            }
            duration = width = height = 0;
            fileSize = media.length();
            readBoxes(media, 0, fileSize);
        } catch (IOException | RuntimeException e) {
            fail(ERROR_OPEN, 0);
            return;
        } finally {
            try {
                if (media != null) media.close();
            } catch (IOException ignored) {
                // the media was read already
            }
            if (temporary && file != null) {
                file.delete();
            }
        }
        prepared = true;
        basePosition = 0;
        log(3, "prepared, duration " + duration + " ms, " + width + "x" + height);
        main.post(() -> {
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
        main.post(() -> {
            if (width > 0 && onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, 100);
            info(3, 0);
        });
    }

    /**
     * Returns 0 when the body was saved to the file, else the HTTP status. The file is opened before
     * the request and read through the same handle, as the engine's cache protocol keeps its cache
     * file open (the app's cache cleaning may unlink it meanwhile).
     */
    private int fetch(String url, RandomAccessFile file) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        String headers = options.get("headers");
        if (headers != null) {
            for (String line : headers.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        if (options.get("user_agent") != null) request.header("User-Agent", options.get("user_agent"));
        OkHttpClient.Builder client = OkHttpClientSingleton.getInstance().newBuilder();
        if (options.get("timeout") != null) {
            long micros = Long.parseLong(options.get("timeout"));
            client.connectTimeout(micros, TimeUnit.MICROSECONDS).readTimeout(micros, TimeUnit.MICROSECONDS);
        }
        try (Response response = client.build().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                return response.code();
            }
            file.setLength(0);
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                file.write(buffer, 0, n);
            }
            return 0;
        }
    }

    /** Walks the MP4 boxes in [start, end), going into moov and trak, for mvhd and tkhd. */
    private void readBoxes(RandomAccessFile media, long start, long end) throws IOException {
        byte[] type = new byte[4];
        for (long pos = start; pos + 8 <= end; ) {
            media.seek(pos);
            long size = media.readInt() & 0xFFFFFFFFL, header = 8;
            media.readFully(type);
            if (size == 1) {
                size = media.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return;
            }
            String name = new String(type, StandardCharsets.US_ASCII);
            if (name.equals("moov") || name.equals("trak")) {
                readBoxes(media, pos + header, pos + size);
            } else if (name.equals("mvhd")) {
                int version = media.read();
                media.skipBytes(version == 1 ? 19 : 11);
                long timescale = media.readInt() & 0xFFFFFFFFL;
                long units = version == 1 ? media.readLong() : media.readInt() & 0xFFFFFFFFL;
                if (timescale > 0) duration = units * 1000 / timescale;
            } else if (name.equals("tkhd") && width == 0 && size >= header + 8) {
                media.seek(pos + size - 8);
                width = media.readInt() >>> 16;
                height = media.readInt() >>> 16;
            }
            pos += size;
        }
    }

    private void fail(int what, int extra) {
        log(6, "error " + what + "," + extra + " on " + dataSource);
        main.post(() -> {
            if (onErrorListener != null) onErrorListener.onError(this, what, extra);
        });
    }

    private void info(int what, int extra) {
        if (onInfoListener != null) onInfoListener.onInfo(this, what, extra);
    }

    private void log(int level, String line) {
        if (logPath == null || level < logLevel) return;
        try (FileWriter writer = new FileWriter(logPath, true)) {
            writer.write(line + "\n");
        } catch (IOException ignored) {
            // the log is best effort, like the engine's own
        }
    }

    /** From the start, or from 0 again after the end; the first start posts onInfo(10002, audio start). */
    public void start() {
        if (!prepared || playing) return;
        if (duration > 0 && basePosition >= duration) basePosition = 0;
        playing = true;
        baseTime = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!audioStarted) {
            audioStarted = true;
            main.post(() -> info(10002, 0));
        }
    }

    public void pause() {
        if (!prepared) return;
        basePosition = getCurrentPosition();
        playing = false;
        main.removeCallbacks(endRunnable);
    }

    public void stop() {
        pause();
        prepared = false;
        main.removeCallbacksAndMessages(null);
    }

    /** Back to idle: source, options, looping and speed are dropped, as a new engine would have them. */
    public void reset() {
        stop();
        dataSource = null;
        options.clear();
        audioStarted = looping = false;
        speed = 1f;
        basePosition = duration = width = height = 0;
    }

    public void release() {
        reset();
        setOnPreparedListener(null);
        setOnVideoSizeChangedListener(null);
        setOnCompletionListener(null);
        setOnInfoListener(null);
        setOnSeekCompleteListener(null);
        setOnErrorListener(null);
        setOnBufferingUpdateListener(null);
    }

    public void seekTo(long msec) {
        if (!prepared) return;
        basePosition = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        baseTime = SystemClock.uptimeMillis();
        scheduleEnd();
        main.post(() -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
        });
    }

    public void setSpeed(float speed) {
        if (speed <= 0) return;
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    private void scheduleEnd() {
        main.removeCallbacks(endRunnable);
        if (playing && duration > 0) {
            main.postDelayed(endRunnable, (long) Math.ceil((duration - basePosition) / speed));
        }
    }

    private void onEnd() {
        basePosition = looping ? 0 : duration;
        baseTime = SystemClock.uptimeMillis();
        if (looping) {
            scheduleEnd();
            return;
        }
        playing = false;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        if (!prepared) return 0;
        long position = playing ? basePosition + (long) ((SystemClock.uptimeMillis() - baseTime) * speed) : basePosition;
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getDuration() {
        return prepared ? duration : 0;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    // Nothing is decoded, drawn or heard: the output settings are taken and have no effect.
    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setVolume(float left, float right) {
    }

    public int getAudioSessionId() {
        return 0;
    }

    // Debug figures: no decoder (0) and no frames; the whole source is read at prepare, so what is
    // left to play counts as cached.
    public int getVideoDecoder() {
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    public long getBitRate() {
        return duration > 0 ? fileSize * 8000 / duration : 0;
    }

    public long getVideoCachedDuration() {
        return Math.max(0, getDuration() - getCurrentPosition());
    }

    public long getAudioCachedDuration() {
        return getVideoCachedDuration();
    }

    public long getVideoCachedBytes() {
        return getVideoCachedDuration() * getBitRate() / 8000;
    }

    public long getAudioCachedBytes() {
        return 0;
    }

    public long getTcpSpeed() {
        return 0;
    }

    public long getSeekLoadDuration() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }
}
