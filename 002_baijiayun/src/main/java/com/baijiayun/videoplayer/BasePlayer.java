/*
 * Abstract IPlayer base that stores the player state and buffered percentage, and forwards events
 * from the subclass to three optional listeners. Subclasses call updateStatus, submitPlayerEvent,
 * submitErrorEvent and submitBufferingUpdate. Each of these stores or forwards a value, and a
 * listener that is null is simply skipped. The two setDisplayForBJYMediaPlayer overloads turn a
 * SurfaceView or TextureView into the holder or Surface that the subclass's setDisplay and
 * setSurface accept.
 */
package com.baijiayun.videoplayer;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.baijiayun.videoplayer.event.OnErrorEventListener;
import com.baijiayun.videoplayer.event.OnPlayerEventListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;

/**
 * Keeps the player state, the buffered percentage and the three listeners of an IPlayer, and hands
 * the subclass's events to them.
 */
public abstract class BasePlayer implements IPlayer {
    /**
     * Starts at STATE_IDLE and changes only through updateStatus.
     */
    private PlayerStatus playerState = PlayerStatus.STATE_IDLE;
    /**
     * Stays 0 until the subclass calls submitBufferingUpdate, and no listener is told when it
     * changes.
     */
    private int bufferedPercentage;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;
    private OnPlayerStatusChangeListener onPlayerStatusChangeListener;

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.onPlayerEventListener = listener;
    }

    @Override
    public void setOnErrorEventListener(OnErrorEventListener listener) {
        this.onErrorEventListener = listener;
    }

    @Override
    public void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        this.onPlayerStatusChangeListener = listener;
    }

    @Override
    public PlayerStatus getPlayerState() {
        return playerState;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public void setDisplayForBJYMediaPlayer(SurfaceView surfaceView) {
        setDisplay(surfaceView == null ? null : surfaceView.getHolder());
    }

    @Override
    public void setDisplayForBJYMediaPlayer(TextureView textureView) {
        // A TextureView whose SurfaceTexture is not yet available gives null here, so
        // setSurface(null) is passed. Each call with a texture wraps it in a new Surface.
        SurfaceTexture texture = textureView == null ? null : textureView.getSurfaceTexture();
        setSurface(texture == null ? null : new Surface(texture));
    }

    /**
     * The status is stored before the listener is notified, so a listener that calls
     * getPlayerState already sees the new value.
     */
    protected final void updateStatus(PlayerStatus status) {
        this.playerState = status;
        if (onPlayerStatusChangeListener != null) {
            onPlayerStatusChangeListener.onStatusChange(status);
        }
    }

    protected final void submitPlayerEvent(int eventCode, Bundle bundle) {
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    protected final void submitErrorEvent(int eventCode, Bundle bundle) {
        if (onErrorEventListener != null) {
            onErrorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    protected final void submitBufferingUpdate(int percent) {
        this.bufferedPercentage = percent;
    }
}
