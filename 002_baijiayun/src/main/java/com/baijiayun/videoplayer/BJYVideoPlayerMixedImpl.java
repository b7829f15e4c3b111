/*
 * Extends the base player so that a VideoItem with a non-zero mixedEndTime plays as the window
 * [mixedStartTime, mixedEndTime] of a longer timeline. Callers use seconds on that timeline, while
 * the underlying player works in milliseconds relative to the window start. play and seek convert
 * with (offset − mixedStartTime) × 1000, while position and buffer readings convert the other way.
 * Targets outside the window are not sent to the player; they go to OnSeekSwitchVideoListener
 * instances. mixedPlaying tracks play, pause and stop itself, and progress for mixed items is
 * saved under mixedId.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekSwitchVideoListener;
import com.baijiayun.videoplayer.player.PlayerStatus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按混合视频区间 (mixedStartTime ~ mixedEndTime) 换算播放进度的播放器实现类
 */
public class BJYVideoPlayerMixedImpl extends BJYVideoPlayerImpl {

    // 保持MixedPlaying的状态
    public boolean mixedPlaying = true;
    /**
     * A CopyOnWriteArrayList, so seek can iterate it while listeners are added during a callback
     * without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<OnSeekSwitchVideoListener> seekSwitchListeners = new CopyOnWriteArrayList<>();
    // 为true时play()不再读取记忆的播放进度
    public boolean mixedDisabled = false;

    public BJYVideoPlayerMixedImpl(Context context) {
        super(context);
    }

    /**
     * A non-mixed video accepts every offset. For a mixed one both bounds are inclusive: with
     * start 100 and end 200, offset 150 and offset 200 are in range, while 250 is not.
     */
    public final boolean isInMixedRange(int offset) {
        if (!isMixedVideo()) return true;
        VideoItem videoItem = dataSourceHelper.getVideoItem();
        return videoItem != null && videoItem.mixedEndTime !=0
                && videoItem.mixedStartTime <= offset
                && videoItem.mixedEndTime >= offset;
    }

    /**
     * A non-zero mixedEndTime is the only marker of a mixed item. Without a VideoItem the video
     * counts as not mixed.
     */
    public final boolean isMixedVideo() {
        VideoItem videoItem = dataSourceHelper.getVideoItem();
        return videoItem != null && videoItem.mixedEndTime != 0;
    }

    @Override
    public void play() {
        // Resumes from the saved position, keyed by mixedId for mixed items and by videoId
        // otherwise. With no store, no video info, or mixedDisabled set, it falls back to
        // playOffset.
        if (playProgressStore != null && getVideoInfo() != null && !mixedDisabled) {
            long videoId = isMixedVideo() ? dataSourceHelper.getVideoItem().mixedId : getVideoInfo().getVideoId();
            play(playProgressStore.getSavedPosition(videoId));
        } else {
            play(playOffset);
        }
    }

    public void disableMixedLookup() {
        mixedDisabled = true;
    }

    @Override
    public void play(int offset) {
        LPLogger.d("play offset : " + offset);
        if (dataSourceHelper.getVideoItem() == null) {
            LPLogger.e("videoItem == null. 视频未初始化");
            return;
        }
        // Set before the status switch, so isPlaying reports true for a mixed item even before the
        // player actually starts.
        mixedPlaying = true;

        // Runs before playOffset is overwritten, so the position being left is stored first.
        saveProgress(true);

        playOffset = offset;
        // Example: offset 150 with mixedStartTime 100 gives realOffset 50, which goes to the
        // player as 50000 ms.
        int realOffset = isMixedVideo() ? (int) (offset - dataSourceHelper.getVideoItem().mixedStartTime) : offset;

        switch (getPlayerStatus()) {
            case STATE_PREPARED:
                LPLogger.d("STATE_PREPARED start : " + offset);
                // After starting, a positive offset also goes through seek, which hands an
                // out-of-window target to the switch listeners.
                player.start(realOffset * 1000);
                if (offset > 0) {
                    seek(offset);
                }
                break;
            case STATE_STARTED:
                LPLogger.d("STATE_STARTED start : " + offset);
                seek(offset);
                break;
            // start前
            default:
                LPLogger.d("default start : " + offset);
                // Both branches start the player at realOffset. Only an out-of-range offset above
                // zero is then also passed to seek.
                if (isInMixedRange(offset)) {
                    player.start(realOffset * 1000);
                } else {
                    player.start(realOffset * 1000);
                    if (offset > 0) {
                        seek(offset);
                    }
                }
                break;
        }
        setKeepScreenOn(true);
    }

    @Override
    public boolean isPlaying() {
        if (isMixedVideo()) {
            return mixedPlaying;
        }
        return super.isPlaying();
    }

    @Override
    public void pause() {
        super.pause();
        mixedPlaying = false;
    }

    @Override
    public void stop() {
        super.stop();
        mixedPlaying = false;
    }

    @Override
    public void seek(int offset) {
        // Only in-range targets reach the player. An out-of-range target just updates playOffset
        // and notifies each switch listener with the last seek origin and the target.
        if (isInMixedRange(offset)) {
            int realOffset = isMixedVideo() ? (int) (offset - dataSourceHelper.getVideoItem().mixedStartTime) : offset;

            // Before the player is prepared, a seek becomes a start at the target position instead
            // of seekTo.
            if (getPlayerStatus() == PlayerStatus.STATE_IDLE || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
                playOffset = offset;
                player.start(realOffset * 1000);
            } else {
                // The current position is recorded before seeking, so seekSwitchVideo later
                // receives the position the jump came from.
                lastSeekPosition = getCurrentPosition();
                statisticsReporter.needReportSeek();
                player.seekTo(realOffset * 1000);
                // playOffset follows the seek target only for mixed items.
                if (isMixedVideo()) {
                    playOffset = offset;
                }
            }
        } else {
            playOffset = offset;
            for (OnSeekSwitchVideoListener listener : seekSwitchListeners) {
                listener.seekSwitchVideo(lastSeekPosition, offset);
            }
        }
    }

    @Override
    public boolean changeDefinition(VideoDefinition definition) {
        LPLogger.d("changeDefinition : " + definition);
        // Returns false when the definition is already selected, or when an online video doesn't
        // offer it.
        if (definition == dataSourceHelper.getSelectedDefinition()) {
            return false;
        }
        if (!dataSourceHelper.hasDefinition(definition) && dataSourceHelper.isOnlineVideo()) {
            return false;
        }
        VideoDefinition currentSelectDefinition = definition;
        dataSourceHelper.changeSelectedDefinition(currentSelectDefinition);

        statisticsReporter.onVideoDefinitionChange(currentSelectDefinition.getType(), dataSourceHelper.getPlayItem() == null ? 0L : dataSourceHelper.getPlayItem().size);
        // The position is captured before resetPlaybackState zeroes playOffset, then restored.
        // Even so, play() prefers the saved progress when a store and video info exist and
        // mixedDisabled is false.
        int playOffset = getCurrentPosition();

        resetPlaybackState();

        this.playOffset = playOffset;

        prepareDataSource();

        play();
        return true;
    }

    @Override
    public void supportLooping(boolean looping) {
        LPLogger.d("set support looping : " + looping);
        // Looping on the underlying player is always switched off; only the flag is stored.
        player.setLooping(false);
        this.supportLooping = looping;
    }

    @Override
    public boolean getSupportLooping() {
        return supportLooping;
    }

    @Override
    public void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener) {
        seekSwitchListeners.add(listener);
    }

    @Override
    public int getCurrentPosition() {
        if (player == null) return 0;
        if (isMixedVideo()) {
            // Example: 50000 ms played with mixedStartTime 100 reads back as 150 s.
            return (int) (player.getCurrentPosition() / 1000 + dataSourceHelper.getVideoItem().mixedStartTime);
        }
        return (player.getCurrentPosition() / 1000);
    }

    @Override
    public int getDuration() {
        if (player == null) return 0;
        if (isMixedVideo()) {
            // For a mixed item the reported duration is mixedDuration, not the player's own
            // length.
            return (int) (dataSourceHelper.getVideoItem().mixedDuration);
        }
        return (player.getDuration() / 1000);
    }

    @Override
    public int getBufferPercentage() {
        if (player == null) return 0;
        if (isMixedVideo()) {
            long duration = dataSourceHelper.getVideoItem().mixedDuration;
            // Example: a 200000 ms player duration at 50% buffered gives 200000 × 50 / 100000 =
            // 100 s, plus a start of 30 makes 130. Against a mixedDuration of 260, that is 50%.
            long bufferingTime = (player.getDuration() * player.getBufferedPercentage()) / 100000
                    + dataSourceHelper.getVideoItem().mixedStartTime;
            // A zero mixedDuration returns 0 rather than dividing by zero.
            if (duration == 0) {
                return 0;
            }
            return (int) (bufferingTime * 100.0f / duration);
        }
        return player.getBufferedPercentage();
    }

    @Override
    public void resetPlaybackState() {
        // pendingPlayerSetup is only raised when a player exists, though the offsets are cleared
        // either way.
        pendingStartPosition = -1;
        playOffset = 0;
        lastSeekPosition = 0;
        if (player == null) {
            return;
        }
        pendingPlayerSetup = true;
    }

    @Override
    public void applyLoopingAndSpeed() {
        // 循环播放由本类处理, 播放器自身不循环
        player.setLooping(false);
        player.setSpeed(playRate);
    }

    @Override
    public void onSeekEnded() {
        super.onSeekEnded();
        // Only mixed items push the mapped position and duration to the time listeners after a
        // seek.
        if (!isMixedVideo()) {
            return;
        }
        for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
            listener.onPlayingTimeChange(getCurrentPosition(), getDuration());
        }
    }

    @Override
    public void notifyPlayingTime() {
        int currentTime = 0;
        int totalTime = 0;
        if (isMixedVideo()) {
            // A mixed item reports mixedEndTime as the current time and mixedDuration as the
            // total. A non-mixed one reports the player duration for both.
            currentTime = (int) dataSourceHelper.getVideoItem().mixedEndTime;
            totalTime = getDuration();
        } else {
            currentTime = player.getDuration() / 1000;
            totalTime = player.getDuration() / 1000;
        }
        for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
            listener.onPlayingTimeChange(currentTime, totalTime);
        }
    }

    @Override
    public void saveProgress(boolean force) {
        // A positive videoId is required even for mixed items, whose progress is still stored
        // under mixedId.
        if (playProgressStore != null && getVideoInfo() != null && getVideoInfo().getVideoId() > 0) {
            if (isMixedVideo()) {
                playProgressStore.saveProgress(dataSourceHelper.getVideoItem().mixedId, getCurrentPosition(), getDuration(), force);
            } else {
                playProgressStore.saveProgress(getVideoInfo().getVideoId(), getCurrentPosition(), getDuration(), force);
            }

        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        seekSwitchListeners.clear();
    }

    @Override
    public boolean isEnableVideoComment() {
        // Always false here, so mixed playback never enables video comments.
        return false;
    }
}
