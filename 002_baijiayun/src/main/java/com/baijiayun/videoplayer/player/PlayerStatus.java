package com.baijiayun.videoplayer.player;

/**
 * State of the media player, as kept by BasePlayer and reported to OnPlayerStatusChangeListener.
 */
public enum PlayerStatus {
    STATE_IDLE,
    STATE_INITIALIZED,
    STATE_PREPARED,
    STATE_STARTED,
    STATE_PAUSED,
    STATE_STOPPED,
    STATE_PLAYBACK_COMPLETED,
    STATE_ERROR
}
