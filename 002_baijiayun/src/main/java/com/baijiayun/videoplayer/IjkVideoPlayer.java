/*
 * Plays local files and network URLs through a single IjkMediaPlayer and turns its native
 * callbacks into numbered player and error events sent with BasePlayer's submit methods.
 * start(path, data) resets the player, applies the options and listeners again, chooses the data
 * source and then calls prepareAsync. A network URL is read through ijk's cache protocol into a
 * .v/.i file pair named after an MD5 of its path. A background HandlerThread asks
 * VideoCacheManager to save or remove those files. start, pause, resume, stop and reset check
 * getPlayerState() before calling the native player. destroy() stops the cache thread and releases
 * the player.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.bjyutils.encrypt.MD5Utils;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.playback.bean.PBEv2FileData;
import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import tv.danmaku.ijk.media.bjplayer.IMediaPlayer;
import tv.danmaku.ijk.media.bjplayer.IjkMediaPlayer;

/**
 * Wraps one IjkMediaPlayer that is reused for every source. targetState holds the state the
 * caller asked for, which can run ahead of the real state from getPlayerState(); onPrepared
 * carries it out once preparation finishes.
 */
public class IjkVideoPlayer extends BasePlayer {
    public final String logTag = "IjkPlayer";
    public Context context;
    public IjkMediaPlayer mediaPlayer;
    public PlayerStatus targetState;
    public int videoWidth, videoHeight;
    /**
     * When false, onPrepared replaces any pending target with PAUSED, so playback waits for an
     * explicit start after preparation.
     */
    public boolean autoPlay = true;
    /**
     * Position in milliseconds kept by start(int) while seeking is not yet allowed; zero means
     * none. onPrepared seeks to it and clears it, and info code 3 also clears it.
     */
    public int seekWhenPrepared;
    /**
     * MD5 of the URL path, used to name the .v and .i cache files and to identify the entry to
     * VideoCacheManager. removeCacheVideo reads it when its posted task runs, not when it is
     * posted.
     */
    public String cacheKey;
    /**
     * Created on the first network source and reused after that, so cache save and remove tasks
     * run in order on one background thread until destroy quits it.
     */
    public HandlerThread cacheThread;
    public Handler cacheHandler;

    public IjkVideoPlayer(Context context) {
        this.context = context;
        init();
    }

    public final void init() {
        mediaPlayer = createPlayer();
    }

    /**
     * Called once from the constructor; start reuses this instance for every later source instead
     * of building a new one.
     */
    public final IjkMediaPlayer createPlayer() {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        setOptions(ijkMediaPlayer);
        return ijkMediaPlayer;
    }

    /**
     * Called at creation and again after each reset in start, so every source is prepared with the
     * same option set.
     */
    public final void setOptions(IjkMediaPlayer ijkMediaPlayer) {
        // 日志级别：开发模式 debug，否则 error
        IjkMediaPlayer.native_setLogLevel(BJYPlayerSDK.IS_DEVELOP_MODE ? 3 : 6);
        //开启硬解码
        ijkMediaPlayer.setOption(4, "mediacodec", 1);
        ijkMediaPlayer.setOption(4, "mediacodec-all-videos", 1);
        // 精准seek
        ijkMediaPlayer.setOption(4, "enable-accurate-seek", 1);
        // 自动旋转
        ijkMediaPlayer.setOption(4, "mediacodec-auto-rotate", 1);
        // 丢帧
        ijkMediaPlayer.setOption(4, "framedrop", 1);
        //不要在准备好后自动开始播放
        ijkMediaPlayer.setOption(4, "start-on-prepared", 0);
        //设置缓冲区大小
        ijkMediaPlayer.setOption(4, "max_buffer_size", 1024 * 1024);
        //超时
        ijkMediaPlayer.setOption(1, "timeout", 10 * 1000 * 1000);
        //重连模式
        ijkMediaPlayer.setOption(1, "reconnect", 1);
        ijkMediaPlayer.setOption(1, "http-detect-range-support", 0);
        //跳过循环过滤
        ijkMediaPlayer.setOption(2, "skip_loop_filter", 48);

        ijkMediaPlayer.setOption(4, "soundtouch", 1);

        // These work together with the cache_file_path and cache_map_path options that start sets
        // for each network source.
        ijkMediaPlayer.setOption(1, "parse_cache_map", 1);
        ijkMediaPlayer.setOption(1, "auto_save_map", 1);

    }

    /**
     * Loads a new source into the shared player and begins asynchronous preparation; playback
     * itself starts in onPrepared. Failures are reported as error events with code -88011 and are
     * not thrown to the caller.
     */
    public final void start(String videoPath, PBEv2FileData xorSourceData) {
        try {
            // Stopping and resetting drops the previous source, which is why the options are
            // applied again right after.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                setOptions(mediaPlayer);
            }
            // Listeners are registered again on every call, so removeListeners in destroy is the
            // only place that clears them.
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

            File ijkLogDir = new File(context.getFilesDir(), "ijk_-10000");
            // File.delete removes only a plain file or an empty directory; the result is only
            // logged, and the log path is set either way.
            boolean result = ijkLogDir.delete();
            LPLogger.d("IjkPlayer", "ijk_-1000 delete:" + result);
            mediaPlayer.setLogFilePath(ijkLogDir.getAbsolutePath());

            // Set before the data source, so getDuration and getCurrentPosition return 0 until
            // onPrepared moves the state to PREPARED.
            updateStatus(PlayerStatus.STATE_INITIALIZED);
            // A leading slash marks a local file. When xorSourceData is present, its xorSource and
            // fileLength are passed along with the path.
            if (videoPath.startsWith("/")) {//本地路径
                if (xorSourceData != null) {
                    mediaPlayer.setDataSource(videoPath, xorSourceData.xorSource, xorSourceData.fileLength);
                } else {
                    mediaPlayer.setDataSource(videoPath);
                }

            } else {
                String uuid = VideoPlayerUtils.getUUID(context);
                URI uri = null;
                try {
                    uri = new URI(videoPath);
                    if (uri.getQuery() == null) {
                        videoPath = videoPath + "?uuid=" + uuid;
                    } else {
                        videoPath = videoPath + "&uuid=" + uuid;
                    }
                    String path = videoPath;
                    int index = path.indexOf("?");
                    if (index != -1) {
                        path = path.substring(0, index);
                    }
                    int videoStart = path.indexOf("/video/");
                    if (videoStart != -1) {
                        path = path.substring(videoStart);
                    }
                    // 通过 ijk 的缓存协议播放，边播边存
                    String cachePath = "ijkio:cache:ffio:" + videoPath;
                    cacheKey = MD5Utils.getMD5(path);
                    String cacheFileRoot = this.context.getExternalCacheDir() + "/video_cache/";
                    // The custom directory has file names appended with no separator, so it must
                    // end with one, as the default root does.
                    if (!TextUtils.isEmpty(VideoCacheManager.cacheDir)) {
                        cacheFileRoot = VideoCacheManager.cacheDir;
                    }
                    createDirIfNeeded(cacheFileRoot);
                    String cacheFilePath = cacheFileRoot + cacheKey + ".v";
                    String cacheMapPath = cacheFileRoot + cacheKey + ".i";
                    mediaPlayer.setOption(1, "cache_file_path", cacheFilePath);
                    mediaPlayer.setOption(1, "cache_map_path", cacheMapPath);
                    if (xorSourceData != null) {
                        mediaPlayer.setDataSource(cachePath, xorSourceData.xorSource, xorSourceData.fileLength);
                    } else {
                        mediaPlayer.setDataSource(cachePath);
                    }

                    if (cacheHandler == null) {
                        cacheThread = new HandlerThread("save_video_cache");
                        cacheThread.start();
                        cacheHandler = new Handler(cacheThread.getLooper());
                    }
                    // Runs on the cache thread with the key and paths captured at this point, so a
                    // later source cannot change which files this task saves.
                    cacheHandler.post(() -> VideoCacheManager.saveVideo(context, cacheKey, cacheFilePath, cacheMapPath));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    removeCacheVideo();
                }
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            try {
                // PREPARED is the default target. If no start or pause arrives before preparation
                // finishes, onPrepared only applies a pending seek and the autoPlay check, and
                // playback waits for start().
                targetState = PlayerStatus.STATE_PREPARED;
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", 10080);
                submitErrorEvent(-88011, bundle);
                removeCacheVideo();
            }
            // Submitted even after prepareAsync has failed. For network sources the path carries
            // the appended uuid.
            Bundle bundle = BundlePool.obtain();
            bundle.putString("string_data", videoPath);
            submitPlayerEvent(-99001, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            updateStatus(PlayerStatus.STATE_ERROR);
            targetState = PlayerStatus.STATE_ERROR;
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", 10081);
            submitErrorEvent(-88011, bundle);
            removeCacheVideo();
        }
    }

    /**
     * Does nothing until at least one network source has created the cache thread.
     */
    public final void removeCacheVideo() {
        if (cacheHandler != null) {
            cacheHandler.post(() -> {
                if (cacheKey != null) {
                    VideoCacheManager.removeVideo(context, cacheKey);
                }
            });
        }
    }

    /**
     * The mkdirs result is ignored; a failure only shows up later when the player writes the cache
     * files.
     */
    public final void createDirIfNeeded(String cacheRoot) {
        File file = new File(cacheRoot);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public final boolean isPlayerAvailable() {
        if (mediaPlayer != null) {
            return true;
        }
        return false;
    }

    /**
     * Called by destroy before release so that no callback reaches this object after the native
     * player is freed.
     */
    public final void removeListeners() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
    }

    /**
     * Carries out the target recorded while preparing. Example: start() called during preparation
     * sets STARTED, so start() runs here; stop() or reset() in the meantime leads to reset().
     */
    public IMediaPlayer.OnPreparedListener onPreparedListener = new IjkMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            LPLogger.d(logTag, "onPrepared...");
            // The status must be PREPARED first, because getCurrentPosition, seekTo and start
            // check it and would otherwise do nothing.
            updateStatus(PlayerStatus.STATE_PREPARED);

            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", getCurrentPosition());
            submitPlayerEvent(-99018, bundle);
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // The pending seek is issued before start or pause, so playback begins from the
            // requested position.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (!autoPlay) {
                targetState = PlayerStatus.STATE_PAUSED;
            }
            LPLogger.d(logTag, "mTargetState = " + targetState);
            if (targetState == PlayerStatus.STATE_STARTED) {
                start();
            } else if (targetState == PlayerStatus.STATE_PAUSED) {
                pause();
            } else if (targetState == PlayerStatus.STATE_STOPPED || targetState == PlayerStatus.STATE_IDLE) {
                reset();
            }

        }
    };
    /**
     * Width and height are read back from the player rather than taken from the callback
     * arguments.
     */
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            videoWidth = iMediaPlayer.getVideoWidth();
            videoHeight = iMediaPlayer.getVideoHeight();
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", videoWidth);
            bundle.putInt("int_arg2", videoHeight);
            bundle.putInt("int_arg3", sarNum);
            bundle.putInt("int_arg4", sarDen);
            submitPlayerEvent(-99017, bundle);
        }
    };
    /**
     * Putting the target to PLAYBACK_COMPLETED keeps a stale STARTED target from being acted on
     * later.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            PlayerStatus status = PlayerStatus.STATE_PLAYBACK_COMPLETED;
            updateStatus(status);
            targetState = status;
            submitPlayerEvent(-99016, null);
        }
    };
    /**
     * Forwards selected native info codes as player events; codes not listed are ignored, and true
     * is always returned.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case 3:
                    // Clearing here stops a pending seek from being applied again.
                    seekWhenPrepared = 0;
                    submitPlayerEvent(-99015, null);
                    break;
                case 701:
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("int_arg1", getCurrentPosition());
                    submitPlayerEvent(-99010, bundle);
                    break;
                case 702:
                    bundle = BundlePool.obtain();
                    bundle.putInt("int_arg2", getCurrentPosition());
                    submitPlayerEvent(-99011, bundle);
                    break;
                case 800:
                    submitPlayerEvent(-99025, null);
                    break;
                case 801:
                    submitPlayerEvent(-99026, null);
                    break;
                case 802:
                    submitPlayerEvent(-99027, null);
                    break;
                case 900:
                    submitPlayerEvent(-99028, null);
                    break;
                case 901:
                    submitPlayerEvent(-99029, null);
                    break;
                case 902:
                    submitPlayerEvent(-99030, null);
                    break;
                case 10001:
                    Bundle bundle1 = BundlePool.obtain();
                    // The native extra value is forwarded unchanged as int_data.
                    bundle1.putInt("int_data", extra);
                    submitPlayerEvent(99020, bundle1);
                    break;
                case 10002:
                    submitPlayerEvent(-99021, null);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener = iMediaPlayer -> submitPlayerEvent(-99014, null);
    /**
     * Both the status and the target go to ERROR, and the cache entry for cacheKey is removed so
     * that a partly written file is not kept.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            LPLogger.d(logTag, "Error: " + what + "," + extra);
            PlayerStatus status = PlayerStatus.STATE_ERROR;
            updateStatus(status);
            targetState = status;

            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", what);
            bundle.putInt("int_arg2", extra);
            submitErrorEvent(-88011, bundle);

            removeCacheVideo();
            return true;
        }
    };
    /**
     * The percent value is passed through unchanged.
     */
    public IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = (iMediaPlayer, percent) -> submitBufferingUpdate(percent);


    /**
     * An empty URI is ignored and leaves the current source in place. The xor data is looked up by
     * the URL with its query removed.
     */
    @Override
    public void setDataSource(VideoDataSourceHelper dataSource) {
        String videoPath = dataSource.getVideoUri();
        if (!TextUtils.isEmpty(videoPath)) {
            PBEv2FileData xorSourceData = dataSource.getXorSourceData(VideoPlayerUtils.getUrlWithoutParams(videoPath));
            start(videoPath, xorSourceData);
        }
    }

    @Override
    public String getDataSource() {
        String re = null;
        if (isPlayerAvailable()) {
            re = mediaPlayer.getDataSource();
        }
        return re;
    }

    /**
     * The native start runs only from PREPARED, PAUSED or PLAYBACK_COMPLETED. In any other state
     * the request is only recorded in targetState, and onPrepared carries it out.
     */
    @Override
    public void start() {
        if (isPlayerAvailable()) {
            if (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                    getPlayerState() == PlayerStatus.STATE_PAUSED ||
                    getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                mediaPlayer.start();
                updateStatus(PlayerStatus.STATE_STARTED);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg2", getCurrentPosition());
                submitPlayerEvent(-99004, bundle);
            }
        }
        targetState = PlayerStatus.STATE_STARTED;
    }

    @Override
    public void start(int seekTo) {
        // A value of zero or less skips seeking. Example: start(5000) during preparation stores
        // 5000, and onPrepared seeks there before starting.
        if (seekTo > 0) {
            if (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                    getPlayerState() == PlayerStatus.STATE_STARTED ||
                    getPlayerState() == PlayerStatus.STATE_PAUSED ||
                    getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                seekTo(seekTo);
            } else {
                seekWhenPrepared = seekTo;
            }
        }
        if (isPlayerAvailable()) {
            start();
        }
    }

    /**
     * Calls the native pause without checking the state and swallows any exception. The PAUSED
     * target is still recorded, so a pause during preparation is applied by onPrepared.
     */
    @Override
    public void pause() {
        try {
            if (isPlayerAvailable()) {
                mediaPlayer.pause();
                updateStatus(PlayerStatus.STATE_PAUSED);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99005, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        targetState = PlayerStatus.STATE_PAUSED;
    }

    /**
     * Only a PAUSED player starts again here. From other states only the target changes, and
     * onPrepared acts on it if preparation is still pending.
     */
    @Override
    public void resume() {
        try {
            if (isPlayerAvailable()) {
                if (getPlayerState() == PlayerStatus.STATE_PAUSED) {
                    mediaPlayer.start();
                    updateStatus(PlayerStatus.STATE_STARTED);
                    submitPlayerEvent(-99006, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        targetState = PlayerStatus.STATE_STARTED;
    }


    /**
     * Positions at or past the duration are dropped silently. For example, with a duration of
     * 60000, seekTo(60000) does nothing, and neither does any seek while the duration is 0.
     */
    @Override
    public void seekTo(int msec) {
        if (isPlayerAvailable()) {
            if (msec < getDuration() &&
                    (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                            getPlayerState() == PlayerStatus.STATE_STARTED ||
                            getPlayerState() == PlayerStatus.STATE_PAUSED ||
                            getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_data", msec);
                submitPlayerEvent(-99013, bundle);
                mediaPlayer.seekTo(msec);
            }
        }
    }

    /**
     * Outside the four listed states no native stop or event happens, but the STOPPED target is
     * still recorded, which makes a pending onPrepared reset the player.
     */
    @Override
    public void stop() {
        if (isPlayerAvailable()) {
            if (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                    getPlayerState() == PlayerStatus.STATE_STARTED ||
                    getPlayerState() == PlayerStatus.STATE_PAUSED ||
                    getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                mediaPlayer.stop();
                updateStatus(PlayerStatus.STATE_STOPPED);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", getCurrentPosition());
                submitPlayerEvent(-99007, bundle);
            }
        }
        targetState = PlayerStatus.STATE_STOPPED;
    }


    /**
     * After this, start(path, data) must run again before the player can prepare.
     */
    @Override
    public void reset() {
        if (isPlayerAvailable()) {
            mediaPlayer.reset();
            updateStatus(PlayerStatus.STATE_IDLE);
            submitPlayerEvent(-99008, null);
        }
        targetState = PlayerStatus.STATE_IDLE;
    }

    /**
     * Returns false in ERROR without asking the native player.
     */
    @Override
    public boolean isPlaying() {
        boolean re = false;
        if (isPlayerAvailable()) {
            if (getPlayerState() != PlayerStatus.STATE_ERROR) {
                re = mediaPlayer.isPlaying();
            }
        }
        return re;
    }

    /**
     * Returns 0 outside the playable states; the native long position is narrowed to int.
     */
    @Override
    public int getCurrentPosition() {
        int re = 0;
        if (isPlayerAvailable()) {
            if (getPlayerState() == PlayerStatus.STATE_PREPARED ||
                    getPlayerState() == PlayerStatus.STATE_STARTED ||
                    getPlayerState() == PlayerStatus.STATE_PAUSED ||
                    getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                re = (int) mediaPlayer.getCurrentPosition();
            }
        }
        return re;
    }


    /**
     * Unlike getCurrentPosition, this also queries the native player in STOPPED and
     * PLAYBACK_COMPLETED.
     */
    @Override
    public int getDuration() {
        int re = 0;
        if (isPlayerAvailable()) {
            if (getPlayerState() != PlayerStatus.STATE_ERROR &&
                    getPlayerState() != PlayerStatus.STATE_INITIALIZED &&
                    getPlayerState() != PlayerStatus.STATE_IDLE)
                re = (int) mediaPlayer.getDuration();
        }
        return re;
    }

    @Override
    public int getVideoWidth() {
        int re = 0;
        if (isPlayerAvailable()) {
            re = mediaPlayer.getVideoWidth();
        }
        return re;
    }

    @Override
    public int getVideoHeight() {
        int re = 0;
        if (isPlayerAvailable()) {
            re = mediaPlayer.getVideoHeight();
        }
        return re;
    }

    /**
     * Pending cache tasks are dropped before the thread quits, and listeners are removed before
     * release.
     */
    @Override
    public void destroy() {
        if (cacheHandler != null) {
            cacheHandler.removeCallbacksAndMessages(null);
        }
        if (cacheThread != null) {
            cacheThread.quit();
        }
        if (isPlayerAvailable()) {
            updateStatus(PlayerStatus.STATE_IDLE);
            removeListeners();
            mediaPlayer.release();
            submitPlayerEvent(-99009, null);
        }
    }

    @Override
    public IjkMediaPlayer getMediaPlayer() {
        if (isPlayerAvailable()) {
            return mediaPlayer;
        } else {
            return null;
        }

    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }


    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            if (isPlayerAvailable()) {
                mediaPlayer.setDisplay(surfaceHolder);
                submitPlayerEvent(-99002, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (isPlayerAvailable()) {
                mediaPlayer.setSurface(surface);
                submitPlayerEvent(-99003, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (isPlayerAvailable()) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        if (isPlayerAvailable()) {
            mediaPlayer.setAudioStreamType(streamType);
        }
    }

    /**
     * Defaults to 1, together with getVideoSarDen, giving a 1:1 ratio when there is no player.
     */
    @Override
    public int getVideoSarNum() {
        int num = 1;
        if (isPlayerAvailable()) {
            num = mediaPlayer.getVideoSarNum();
        }
        return num;
    }

    @Override
    public int getVideoSarDen() {
        int num = 1;
        if (isPlayerAvailable()) {
            num = mediaPlayer.getVideoSarDen();
        }
        return num;
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (isPlayerAvailable()) {
            mediaPlayer.setLooping(isLooping);
        }
    }

    @Override
    public boolean isLooping() {
        if (isPlayerAvailable()) {
            return mediaPlayer.isLooping();
        }
        return false;
    }

    /**
     * The event carries the new speed as float_data, and it is sent only when the player exists.
     */
    @Override
    public void setSpeed(float speed) {
        if (isPlayerAvailable()) {
            mediaPlayer.setSpeed(speed);
            Bundle bundle = BundlePool.obtain();
            bundle.putFloat("float_data", speed);
            submitPlayerEvent(-99053, bundle);
        }
    }

    @Override
    public int getAudioSessionId() {
        if (isPlayerAvailable()) {
            return mediaPlayer.getAudioSessionId();
        }
        return 0;
    }

}
