/*
 * Defines the player contract: a data source, a display target (holder, surface, SurfaceView or
 * TextureView), event, error and status listeners, queries for state, size and position, audio and
 * speed settings, and the start, pause, resume, seek, stop, reset and destroy lifecycle.
 * Implementations expose the underlying IjkMediaPlayer through getMediaPlayer.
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

    //player data source
    void setDataSource(VideoDataSourceHelper videoSourceHelper);

    String getDataSource();

    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    //player Display
    void setDisplayForBJYMediaPlayer(SurfaceView surfaceView);

    void setDisplayForBJYMediaPlayer(TextureView textureView);


    void setOnPlayerEventListener(OnPlayerEventListener listener);

    void setOnErrorEventListener(OnErrorEventListener listener);

    void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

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

    void setAudioStreamType(int streamtype);

    /**
     * Sample aspect ratio numerator; together with getVideoSarDen it adjusts width against height
     * when the frame's pixels are not square.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    void setLooping(boolean looping);

    boolean isLooping();



    /**
     * 设置是否开启自动播放
     */
    void setAutoPlay(boolean autoplay);

    /**
     * 启动播放器
     */
    void start();

    /**
     * Overload that also takes a start point; its parameter name indicates milliseconds.
     */
    void start(int msec);

    /**
     * 暂停正在播放的视频
     */
    void pause();

    /**
     * Counterpart to pause(), continuing playback from the paused point.
     */
    void resume();

    /**
     * 跳到指定时间
     */
    void seekTo(int time);

    /**
     * 停止播放
     */
    void stop();

    /**
     * 播放器回到初始化状态
     */
    void reset();

    /**
     * 播放器销毁
     */
    void destroy();

    /**
     * Gives direct access to the underlying IjkMediaPlayer, outside this interface's methods.
     */
    IjkMediaPlayer getMediaPlayer();


}
