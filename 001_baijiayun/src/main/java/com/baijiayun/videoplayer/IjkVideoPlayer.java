/*
 * Wraps an IjkMediaPlayer as a BaseVideoPlayer. It configures the native player, opens local files
 * or network URLs, and turns the player's callbacks into player and error events submitted through
 * the base class. Network URLs get a uuid query parameter and are read through on-disk cache files
 * named by an MD5 of the URL path; cache bookkeeping is posted to a background HandlerThread
 * created on first use. Control calls record targetState even when the player isn't ready, and
 * onPrepared later applies that state along with any seek saved in seekWhenPrepared. destroy stops
 * the cache thread and the StreamQualityRtmp monitor, then releases the native player.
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
import com.baijiayun.videoplayer.player.StreamQualityRtmp;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import tv.danmaku.ijk.media.bjplayer.IMediaPlayer;
import tv.danmaku.ijk.media.bjplayer.IjkMediaPlayer;

public class IjkVideoPlayer extends BaseVideoPlayer implements StreamQualityRtmp.StreamQualityRtmpEvent {
  /**
   * Created once in the constructor and reused for every source: openDataSource stops and resets
   * it instead of building a new one, and only destroy releases it.
   */
  private IjkMediaPlayer mediaPlayer;
  private final String logTag = "IjkPlayer";
  private Context context;
  private int videoWidth;
  private int videoHeight;
  /**
   * Set by start(int) when the player can't seek yet. onPrepared consumes it and sets it back to
   * 0, and info code 3 also clears it.
   */
  private int seekWhenPrepared;  // recording the seek position while preparing
  /**
   * When false, onPrepared replaces targetState with paused, so a start() issued before
   * preparation ends up pausing instead.
   */
  private boolean autoPlay = true;
  /**
   * Passed to streamQuality.setPaused on every open and on every setAudioPlay call.
   */
  private boolean audioPlay;

  private StreamQualityRtmp streamQuality;
  /**
   * Written by each control method whether or not the call took effect; onPrepared reads it to
   * choose between start, pause and reset.
   */
  private PlayerStatus targetState; // target state

  /**
   * background thread that saves and deletes video cache entries
   */
  private HandlerThread cacheThread;
  /**
   * Created together with cacheThread on the first network open and reused afterwards;
   * clearCacheFile does nothing until it exists.
   */
  private Handler cacheHandler;
  /**
   * MD5 of the path of the latest network source. clearCacheFile reads it when its task runs on
   * the cache thread, so it deletes the entry of whatever source is current at that moment.
   */
  private String cacheKey;

  public IjkVideoPlayer(Context context) {
    this.context = context;
    initPlayer();
  }

  /**
   * init player
   */
  private void initPlayer() {
    mediaPlayer = createPlayer();
  }

  private IjkMediaPlayer createPlayer() {
    IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    configurePlayer(mediaPlayer);
    return mediaPlayer;
  }

  private void configurePlayer(IjkMediaPlayer player){
    // openDataSource calls this again after each reset, so these options are set before every new
    // source.
    IjkMediaPlayer.native_setLogLevel(BJYPlayerSDK.IS_DEVELOP_MODE ? 3 : 6);
    player.setOption(4, "enable-accurate-seek", 1);
    player.setOption(4, "mediacodec-auto-rotate", 1);
    player.setOption(4, "framedrop", 1L);
    player.setOption(4, "start-on-prepared", 0); // Do NOT start on prepared
    player.setOption(4,"max_buffer_size",1048576);//control max buffer size
    player.setOption(1, "timeout", 10000000);
    player.setOption(1, "reconnect", 1L);
    player.setOption(1, "http-detect-range-support", 0);
    player.setOption(2, "skip_loop_filter", 48L);
    player.setOption(4, "soundtouch", 1);
    // These two options work together with the per-source cache_file_path and cache_map_path
    // options set in openDataSource.
    player.setOption(1, "parse_cache_map", 1);
    player.setOption(1, "auto_save_map", 1);
  }

  /**
   * open source
   * @param debugPath source path
   */
  private void openDataSource(String debugPath, PBEv2FileData videoFileData) {
    // Any exception thrown from here on falls to the outer catch, which marks the state as error,
    // submits error 10081 and clears the cache entry.
    try {
      if (mediaPlayer != null) {
        // Stopping and resetting lets the same native instance take a new source; configurePlayer
        // then restores the options.
        mediaPlayer.stop();
        mediaPlayer.reset();
        configurePlayer(mediaPlayer);
      }

      // Listeners are attached before the source is set, so callbacks from this preparation reach
      // the handlers below.
      mediaPlayer.setOnPreparedListener(preparedListener);
      mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
      mediaPlayer.setOnCompletionListener(completionListener);
      mediaPlayer.setOnErrorListener(errorListener);
      mediaPlayer.setOnInfoListener(infoListener);
      mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
      mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
      // Deletes the previous log so the native log for this source starts fresh at a fixed path in
      // the app files directory.
      File ijkLog = new File(context.getFilesDir(), "ijk_-10000");
      boolean deleteIjkLog = ijkLog.delete();
      LPLogger.d(logTag, "ijk_-1000 delete:" + deleteIjkLog);
      mediaPlayer.setLogFilePath(ijkLog.getAbsolutePath());
      updatePlayerStatus(PlayerStatus.STATE_INITIALIZED);

      // A leading slash marks a local path. It is opened directly, without the uuid or the cache
      // prefix, and gets the xor arguments when videoFileData is present; the ev3 form also passes
      // the key fields.
      if (debugPath.startsWith("/")) {
        if (videoFileData != null) {
          if (videoFileData.isEv3) {
            mediaPlayer.setDataSource(debugPath, videoFileData.xorSource, videoFileData.fileLength, videoFileData.ek, videoFileData.pv, videoFileData.check, videoFileData.pt);
          } else {
            mediaPlayer.setDataSource(debugPath, videoFileData.xorSource, videoFileData.fileLength);
          }
        } else {
          mediaPlayer.setDataSource(debugPath);
        }
      } else {
        //only http/https need add uuid
        final String uuid = VideoPlayerUtils.getUUID(context);
        //add uuid as a param
        try {
          // The URI is parsed only to choose between ? and &, e.g. ".../x.mp4" becomes
          // ".../x.mp4?uuid=U" and ".../x.mp4?t=1" becomes ".../x.mp4?t=1&uuid=U". A
          // URISyntaxException skips the cache setup and setDataSource entirely and clears the
          // cache entry.
          URI uri = new URI(debugPath);
          if (uri.getQuery() == null) {
            debugPath += "?uuid=" + uuid;
          } else {
            debugPath += "&uuid=" + uuid;
          }
          // cut the uri down to its path from "/video/" on, used for the cache key
          int endIndex = debugPath.indexOf("?");
          String tmpUri = debugPath;
          if (endIndex != -1) {
            tmpUri = debugPath.substring(0, endIndex);
          }
          int beginIndex = tmpUri.indexOf("/video/");
          if (beginIndex != -1) {
            tmpUri = tmpUri.substring(beginIndex);
          }

          // This prefixed form is opened by the non-ev3 network branches, so those reads use the
          // cache files configured below.
          String cacheDebugPath = "ijkio:cache:ffio:" + debugPath;
          cacheKey = MD5Utils.getMD5(tmpUri);

          // A non-empty VideoCacheCleaner.cacheDirectory replaces the default. It is concatenated
          // as given, so it must end with a separator.
          String cacheDir = context.getExternalCacheDir() + "/video_cache/";
          if (!TextUtils.isEmpty(VideoCacheCleaner.cacheDirectory)) {
            cacheDir = VideoCacheCleaner.cacheDirectory;
          }
          ensureDirectory(cacheDir);
          // Both files share one key, so saveCacheEntry and deleteCacheEntry can handle the pair
          // through cacheKey alone.
          final String cacheFile = cacheDir + cacheKey + ".v";
          final String mapFile = cacheDir + cacheKey + ".i";
          mediaPlayer.setOption(1, "cache_file_path", cacheFile);  //文件下载地址
          mediaPlayer.setOption(1, "cache_map_path", mapFile);      //图下载地址
          // The ev3 branch opens the uuid-tagged URL without the cache prefix, while the other two
          // branches use cacheDebugPath.
          if (videoFileData != null) {
            if (videoFileData.isEv3) {
              mediaPlayer.setDataSource(debugPath, videoFileData.xorSource, videoFileData.fileLength, videoFileData.ek, videoFileData.pv, videoFileData.check, videoFileData.pt);
            } else {
              mediaPlayer.setDataSource(cacheDebugPath, videoFileData.xorSource, videoFileData.fileLength);
            }
          } else {
            mediaPlayer.setDataSource(cacheDebugPath);
          }

          // Started once and kept across opens; destroy quits it.
          if (cacheHandler == null) {
            cacheThread = new HandlerThread("save_video_cache");
            cacheThread.start();
            cacheHandler = new Handler(cacheThread.getLooper());
          }
          // Posted only after setDataSource succeeds, so a failure there reaches the outer catch
          // without an entry being saved.
          cacheHandler.post(() -> VideoCacheCleaner
              .saveCacheEntry(context, cacheKey, cacheFile, mapFile));

        } catch (URISyntaxException e) {
          e.printStackTrace();
          clearCacheFile();
        }
      }

      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setScreenOnWhilePlaying(true);
      try {
        // With the target left at prepared, onPrepared neither starts, pauses nor resets unless a
        // later call or autoPlay changes it.
        targetState = PlayerStatus.STATE_PREPARED;
        mediaPlayer.prepareAsync();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        // A failed prepareAsync reports 10080, distinct from the outer 10081, but execution still
        // continues to the data-source event and the monitor start below.
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", 10080);
        submitErrorEvent(-88011, bundle);
        clearCacheFile();
      }

      // Carries the final path, including the appended uuid for network sources.
      Bundle bundle = BundlePool.obtain();
      bundle.putString("string_data", debugPath);
      submitPlayerEvent(-99001, bundle);

      // The monitor is created once and started again on each open; its paused flag follows
      // audioPlay.
      if (streamQuality == null) {
        streamQuality = new StreamQualityRtmp("", IjkVideoPlayer.this);
      }
      streamQuality.setListener(this);
      streamQuality.start();
      streamQuality.setPaused(audioPlay);

    } catch (Exception e) {
      e.printStackTrace();
      updatePlayerStatus(PlayerStatus.STATE_ERROR);
      targetState = PlayerStatus.STATE_ERROR;
      Bundle bundle = BundlePool.obtain();
      bundle.putInt("int_arg1", 10081);
      submitErrorEvent(-88011, bundle);
      clearCacheFile();
    }
  }

  /**
   * Runs on the cache thread after any save posted earlier. It does nothing before the first
   * network open has created cacheHandler.
   */
  private void clearCacheFile() {
    if (cacheHandler != null) {
      cacheHandler.post(() -> {
        if (cacheKey != null) {
          VideoCacheCleaner
              .deleteCacheEntry(context, cacheKey);
        }
      });
    }
  }

  /**
   * Creates the directory and any missing parents only when it doesn't exist yet.
   */
  private void ensureDirectory(String cacheDir) {
    File folder = new File(cacheDir);
    if (!folder.exists()) {
      folder.mkdirs();
    }
  }

  /**
   * whether the player has been created
   *
   * @return whether mediaPlayer is not null
   */
  private boolean isPlayerCreated() {
    return mediaPlayer != null;
  }

  /**
   * Detaches every listener attached in openDataSource; destroy calls this before releasing the
   * player.
   */
  private void releasePlayerListeners() {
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

  private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
    public void onPrepared(IMediaPlayer mp) {
      LPLogger.d(logTag, "onPrepared...");
      // The status is updated first because getCurrentPosition returns 0 in any state other than
      // prepared, started, paused or completed.
      updatePlayerStatus(PlayerStatus.STATE_PREPARED);
      Bundle bundle = BundlePool.obtain();
      bundle.putInt("int_arg1", getCurrentPosition());
      submitPlayerEvent(-99018, bundle);

      videoWidth = mp.getVideoWidth();
      videoHeight = mp.getVideoHeight();

      // Now that the state is prepared, seekTo accepts the seek saved by start(int); its duration
      // check still applies.
      if (seekWhenPrepared != 0) {
        seekTo(seekWhenPrepared);
        seekWhenPrepared = 0;
      }

      // Example: setAutoPlay(false) then start() before preparation records STARTED; this line
      // turns it into PAUSED, so pause() is called below.
      if (!autoPlay){
        targetState = PlayerStatus.STATE_PAUSED;
      }

      LPLogger.d(logTag, "mTargetState = " + targetState);
      // A stop or reset requested during preparation takes effect here as a reset; a target of
      // prepared leaves the player prepared and not playing.
      if (targetState == PlayerStatus.STATE_STARTED) {
        start();
      } else if (targetState == PlayerStatus.STATE_PAUSED) {
        pause();
      } else if (targetState == PlayerStatus.STATE_STOPPED
          || targetState == PlayerStatus.STATE_IDLE) {
        reset();
      }
    }
  };

  private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sarNum, int sarDen) {
      // Width and height are read back from the player instead of the callback arguments; the
      // sample aspect ratio goes in int_arg3 and int_arg4.
      videoWidth = mp.getVideoWidth();
      videoHeight = mp.getVideoHeight();
      Bundle bundle = BundlePool.obtain();
      bundle.putInt("int_arg1", videoWidth);
      bundle.putInt("int_arg2", videoHeight);

      bundle.putInt("int_arg3", sarNum);
      bundle.putInt("int_arg4", sarDen);

      submitPlayerEvent(
          -99017,
          bundle);
    }
  };

  private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(IMediaPlayer mp) {
      // start() and seekTo accept this state, so playback can be restarted or repositioned without
      // reopening the source.
      targetState = PlayerStatus.STATE_PLAYBACK_COMPLETED;
      LPLogger.d(logTag, "onCompletion");
      updatePlayerStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
      submitPlayerEvent(-99016, null);
    }
  };

  // forwards the player's info codes as player events
  private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
      // Codes not listed here are ignored, and true is returned for every code.
      switch (what) {
        case 701:
          Bundle bundle = BundlePool.obtain();
          bundle.putInt("int_arg1", getCurrentPosition());
          submitPlayerEvent(-99010, bundle);
          break;
        case 702:
          Bundle bundle1 = BundlePool.obtain();
          // The position goes in int_arg2 here, unlike the 701 case, which uses int_arg1.
          bundle1.putInt("int_arg2", getCurrentPosition());
          submitPlayerEvent(-99011, bundle1);
          break;
        case 10001:
          Bundle _bundle = BundlePool.obtain();
          // The extra value is forwarded unchanged.
          _bundle.putInt("int_data", extra);
          submitPlayerEvent(
              -99020,
              _bundle);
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
        case 3:
          // Clears any seek still pending from start(int), so onPrepared won't apply it
          // afterwards.
          seekWhenPrepared = 0;
          submitPlayerEvent(-99015, null);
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

  private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
      submitPlayerEvent(-99014, null);
    }
  };

  private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
    public boolean onError(IMediaPlayer mp, int what, int extra) {
      LPLogger.d(logTag, "Error: " + what + "," + extra);
      // Setting both status and targetState to error makes isPlaying return false and getDuration
      // return 0, and the current source's cache entry is deleted.
      updatePlayerStatus(PlayerStatus.STATE_ERROR);
      targetState = PlayerStatus.STATE_ERROR;

      Bundle bundle = BundlePool.obtain();
      bundle.putInt("int_arg1", what);
      bundle.putInt("int_arg2", extra);
      submitErrorEvent(-88011, bundle);

      clearCacheFile();
      return true;
    }
  };

  /**
   * Forwards the percentage unchanged to the base class.
   */
  private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = (iMediaPlayer, percent) -> submitBufferingUpdate(percent);

  /**
   * open the helper's video uri with its xor source data
   */
  @Override
  public void setDataSource(VideoDataSourceHelper dataSourceHelper) {
    String uri = dataSourceHelper.getVideoUri();
    // Null or empty URIs return without opening anything or submitting an event.
    if (TextUtils.isEmpty(uri)) {
      return;
    }
    // The xor data is looked up with the value getUrlWithoutParams returns, while the full URI is
    // what gets opened.
    PBEv2FileData videoFileData = dataSourceHelper.getXorSourceData(VideoPlayerUtils.getUrlWithoutParams(uri));
    openDataSource(uri, videoFileData);
  }

  @Override
  public void setDataSource(String substring) {
    // String sources carry no xor data.
    openDataSource(substring, null);
  }

  @Override
  public String getDataSource() {
    if (isPlayerCreated()) {
      return mediaPlayer.getDataSource();
    }
    return null;
  }

  /**
   * start to play
   */
  @Override
  public void start() {
    // In any other state, including while preparing, only targetState changes, and onPrepared
    // starts playback later.
    if (isPlayerCreated()
        && (getPlayerState() == PlayerStatus.STATE_PREPARED
        || getPlayerState() == PlayerStatus.STATE_PAUSED || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
      mediaPlayer.start();
      updatePlayerStatus(PlayerStatus.STATE_STARTED);
      Bundle bundle = BundlePool.obtain();
      bundle.putInt("int_arg2", getCurrentPosition());
      submitPlayerEvent(-99004, bundle);
    }
    targetState = PlayerStatus.STATE_STARTED;
    LPLogger.d(logTag, "start()---" + targetState);
  }

  /**
   * start playing, seeking to the given position once prepared
   * @param msec time
   */
  @Override
  public void start(int msec) {
    // Values of zero or below keep any earlier pending seek. A prepared player seeks now;
    // otherwise the seek is applied in onPrepared.
    if (msec > 0) {
      if (getPlayerState() == PlayerStatus.STATE_PREPARED
          || getPlayerState() == PlayerStatus.STATE_STARTED || getPlayerState() == PlayerStatus.STATE_PAUSED
          || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
        seekTo(msec);
      } else {
        seekWhenPrepared = msec;
      }
    }

    if (isPlayerCreated()) {
      start();
    }
  }

  /**
   * Pause playback.
   */
  @Override
  public void pause() {
    // The native pause is called in any state once the player exists; exceptions are logged, and
    // targetState still becomes paused.
    try {
      if (isPlayerCreated()) {
        mediaPlayer.pause();
        updatePlayerStatus(PlayerStatus.STATE_PAUSED);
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
   * Resume playback.
   */
  @Override
  public void resume() {
    try {
      // Acts only from paused. From prepared or completed it just records STARTED, unlike start(),
      // which also accepts those states.
      if (isPlayerCreated() && getPlayerState() == PlayerStatus.STATE_PAUSED) {
        mediaPlayer.start();
        updatePlayerStatus(PlayerStatus.STATE_STARTED);
        submitPlayerEvent(-99006, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    targetState = PlayerStatus.STATE_STARTED;
  }

  /**
   * @param msec time to seek
   */
  @Override
  public void seekTo(int msec) {
    // Seeks to or past the end are dropped: with a 60000 ms duration, seekTo(60000) does nothing.
    if (isPlayerCreated() && msec < getDuration()
        && (getPlayerState() == PlayerStatus.STATE_PREPARED
        || getPlayerState() == PlayerStatus.STATE_STARTED || getPlayerState() == PlayerStatus.STATE_PAUSED
        || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
      Bundle bundle = BundlePool.obtain();
      bundle.putInt("int_data", msec);
      // The seek event goes out before the native call; onSeekComplete reports completion
      // separately.
      submitPlayerEvent(-99013, bundle);
      mediaPlayer.seekTo(msec);
    }
  }

  /**
   * Stop playback.
   */
  @Override
  public void stop() {
    if (isPlayerCreated()
        && (getPlayerState() == PlayerStatus.STATE_PREPARED
        || getPlayerState() == PlayerStatus.STATE_STARTED || getPlayerState() == PlayerStatus.STATE_PAUSED || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
      mediaPlayer.stop();
      updatePlayerStatus(PlayerStatus.STATE_STOPPED);
      Bundle bundle = BundlePool.obtain();
      bundle.putInt("int_arg1", getCurrentPosition());
      submitPlayerEvent(-99007, bundle);
    }
    // A stop requested before preparation finishes is applied by onPrepared as a reset.
    targetState = PlayerStatus.STATE_STOPPED;
  }

  @Override
  public void reset() {
    if (isPlayerCreated()) {
      // Leaves the player idle; a new source must be opened before playback can resume.
      mediaPlayer.reset();
      updatePlayerStatus(PlayerStatus.STATE_IDLE);
      submitPlayerEvent(-99008, null);
    }
    targetState = PlayerStatus.STATE_IDLE;
  }

  /**
   * @return whether is playing or not
   */
  @Override
  public boolean isPlaying() {
    if (isPlayerCreated() && getPlayerState() != PlayerStatus.STATE_ERROR) {
      return mediaPlayer.isPlaying();
    }
    return false;
  }

  /**
   * current position
   *
   * @return current position
   */
  @Override
  public int getCurrentPosition() {
    if (isPlayerCreated() && (getPlayerState() == PlayerStatus.STATE_PREPARED
        || getPlayerState() == PlayerStatus.STATE_STARTED || getPlayerState() == PlayerStatus.STATE_PAUSED || getPlayerState() == PlayerStatus.STATE_PLAYBACK_COMPLETED)) {
      return (int) mediaPlayer.getCurrentPosition();
    }
    return 0;
  }

  /**
   * duration
   *
   * @return duration, 0 when not available
   */
  @Override
  public int getDuration() {
    // Duration is read in every state except error, initialized and idle, stopped included, and
    // the long value is cast to int.
    if(isPlayerCreated()
        && getPlayerState() != PlayerStatus.STATE_ERROR
        && getPlayerState() != PlayerStatus.STATE_INITIALIZED
        && getPlayerState() != PlayerStatus.STATE_IDLE){
      return (int) mediaPlayer.getDuration();
    }
    return 0;
  }

  /**
   * video width
   * @return width
   */
  @Override
  public int getVideoWidth() {
    if (isPlayerCreated()) {
      return mediaPlayer.getVideoWidth();
    }
    return 0;
  }

  /**
   * video height
   * @return height
   */
  @Override
  public int getVideoHeight() {
    if (isPlayerCreated()) {
      return mediaPlayer.getVideoHeight();
    }
    return 0;
  }

  /**
   * destroy
   */
  @Override
  public void destroy() {
    if (cacheHandler != null) {
      // Pending cache saves and deletes are dropped before the thread quits.
      cacheHandler.removeCallbacksAndMessages(null);
    }
    if (cacheThread != null) {
      cacheThread.quit();
    }
    if (streamQuality != null) {
      streamQuality.stop();
    }
    if (isPlayerCreated()) {
      updatePlayerStatus(PlayerStatus.STATE_IDLE);
      releasePlayerListeners();
      mediaPlayer.release();
      submitPlayerEvent(-99009, null);
    }
  }

  /**
   * get mediaPlayer
   */
  @Override
  public IjkMediaPlayer getMediaPlayer() {
    return isPlayerCreated() ? mediaPlayer : null;
  }

  @Override
  public void setAutoPlay(boolean autoPlay) {
    // Read only in onPrepared, so it affects the next preparation.
    this.autoPlay = autoPlay;
  }

  @Override
  public void setDisplay(SurfaceHolder DisplayHolder) {
    try {
      if(isPlayerCreated()){
        mediaPlayer.setDisplay(DisplayHolder);
        // The event is submitted only when the native call doesn't throw.
        submitPlayerEvent(-99002, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setSurface(Surface surface) {
    try {
      if(isPlayerCreated()){
        mediaPlayer.setSurface(surface);
        submitPlayerEvent(-99003, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setVolume(float left, float right) {
    if(isPlayerCreated()){
      mediaPlayer.setVolume(left, right);
    }
  }

  @Override
  public void setAudioStreamType(int type) {
    if(isPlayerCreated()){
      mediaPlayer.setAudioStreamType(type);
    }
  }

  @Override
  public void setAudioPlay(boolean audioPlay) {
    this.audioPlay = audioPlay;
    if (streamQuality != null) {
      streamQuality.setPaused(audioPlay);
    }
  }

  @Override
  public int getVideoSarNum() {
    if(isPlayerCreated()){
      return mediaPlayer.getVideoSarNum();
    }
    // Without a player the numerator and denominator are both 1, giving a 1:1 ratio.
    return 1;
  }

  @Override
  public int getVideoSarDen() {
    if(isPlayerCreated()){
      return mediaPlayer.getVideoSarDen();
    }
    return 1;
  }

  @Override
  public void setLooping(boolean isLooping) {
    if(isPlayerCreated()){
      mediaPlayer.setLooping(isLooping);
    }
  }

  @Override
  public boolean isLooping() {
    return isPlayerCreated() && mediaPlayer.isLooping();
  }

  /**
   * set the speed
   * @param speed playback speed
   */
  @Override
  public void setSpeed(float speed) {
    if(isPlayerCreated()){
      mediaPlayer.setSpeed(speed);
      Bundle bundle = BundlePool.obtain();
      bundle.putFloat("float_data", speed);
      // The event is submitted only after the native speed change, and only when a player exists.
      submitPlayerEvent(-99053, bundle);
    }
  }

  @Override
  public int getAudioSessionId() {
    if(isPlayerCreated()){
      return mediaPlayer.getAudioSessionId();
    }
    return 0;
  }

  public boolean isAudioQueueEmpty() {
    // False unless started; otherwise true only when the native call returns 1.
    if (getPlayerState() != PlayerStatus.STATE_STARTED) {
      return false;
    }

    if (mediaPlayer != null) {
      return mediaPlayer.isAudioQueueEmpty() == 1;
    } else {
      return false;
    }
  }

  public float getVideoOutputFramesPerSecond() {
    // Returns 20 when not started and 0 when no player exists.
    if (getPlayerState() != PlayerStatus.STATE_STARTED) {
      return 20f;
    }

    if (mediaPlayer != null) {
      return mediaPlayer.getVideoOutputFramesPerSecond();
    } else {
      return 0;
    }
  }

  @Override
  public void onRemoteFrameFreeze(String streamId) {
    // Both monitor callbacks ignore streamId and submit an empty bundle with their own error code.
    submitErrorEvent(-88020, BundlePool.obtain());
  }

  @Override
  public void onRemoteFrameNormal(String streamId) {
    submitErrorEvent(-88021, BundlePool.obtain());
  }
}
