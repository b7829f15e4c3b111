/*
 * Declares the operations a video player exposes: choosing a source, attaching a render target,
 * and registering event, error and status listeners. It also covers playback control and queries
 * for position, duration, size and audio settings. getMediaPlayer hands back the underlying
 * IjkMediaPlayer for callers that need calls outside this contract.
 */
package com.baijiayun.videoplayer.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.baijiayun.videoplayer.event.OnErrorEventListener;
import com.baijiayun.videoplayer.event.OnPlayerEventListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;

import tv.danmaku.ijk.media.bjplayer.IjkMediaPlayer;

public interface IPlayer {

    /**
     * The source can be given as a helper object or as a plain path, and getDataSource returns it
     * as a String.
     */
    void setDataSource(VideoDataSourceHelper dataSourceHelper);

    void setDataSource(String path);

    String getDataSource();

    /**
     * Render targets come in two forms: a SurfaceHolder or raw Surface here, or a whole
     * SurfaceView or TextureView through the setDisplayForBJYMediaPlayer overloads.
     */
    void setDisplay(SurfaceHolder surfaceHolder);

    void setSurface(Surface surface);

    void setDisplayForBJYMediaPlayer(SurfaceView surfaceView);

    void setDisplayForBJYMediaPlayer(TextureView textureView);

    /**
     * Events, errors and status changes each have a separate listener slot.
     */
    void setOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener);

    void setOnErrorEventListener(OnErrorEventListener onErrorEventListener);

    void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener onPlayerStatusChangeListener);

    int getBufferedPercentage();

    int getVideoWidth();

    int getVideoHeight();

    PlayerStatus getPlayerState();

    boolean isPlaying();

    int getAudioSessionId();

    int getCurrentPosition();

    int getDuration();

    void setSpeed(float speed);

    void setVolume(float leftVolume, float rightVolume);

    void setAudioStreamType(int streamType);

    void setAudioPlay(boolean audioPlay);

    int getVideoSarNum();

    int getVideoSarDen();

    void setLooping(boolean bool);

    boolean isLooping();

    void start();

    void start(int position);

    void pause();

    void resume();

    void seekTo(int time);

    void stop();

    void reset();

    void destroy();

    IjkMediaPlayer getMediaPlayer();

    void setAutoPlay(boolean autoPlay);
}
