/*
 * Extends the base player so it plays one clip that sits inside a longer mixed timeline. The
 * VideoItem's mixedStartTime and mixedEndTime mark where the clip lies, and a nonzero end time
 * turns mixed mode on. Callers pass and read timeline positions. The media player gets
 * clip-relative values, (position - mixedStartTime) * 1000, and its readings are divided by 1000
 * and shifted back. A seek outside the clip never reaches the media player and goes to
 * OnSeekSwitchVideoListener instead. In mixed mode, mixedPlaying stands in for the player's state,
 * and breakpoints are keyed by mixedId.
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

public class BJYVideoPlayerMixedImpl extends BJYVideoPlayerImpl {
    /**
     * Called by seek when the target lies outside the clip. The copy-on-write list allows adding
     * while it is being iterated. It is cleared in releaseInternal.
     */
    public CopyOnWriteArrayList<OnSeekSwitchVideoListener> seekSwitchListeners = new CopyOnWriteArrayList<>();
    // 为 true 时 play() 不读取断点记忆位置
    public boolean mainVideoOnly = false;
    // 混合播放时的播放状态
    public boolean mixedPlaying = true;

    public BJYVideoPlayerMixedImpl(Context context) {
        super(context);
    }

    // 是否在视频时间轴的范围内
    public final boolean isInMixedSegment(int position) {
        // A non-mixed player treats every position as inside the clip. The bounds are inclusive:
        // with start 100 and end 200, both 100 and 200 are inside and 201 is not.
        if (!isMixedPlayback()) {
            return true;
        }
        VideoItem videoItem = videoSource.getVideoItem();
        if (videoItem == null) {
            return false;
        }
        if (videoItem.mixedEndTime == 0) {
            return false;
        }
        return videoItem.mixedStartTime <= position && videoItem.mixedEndTime >= position;
    }

    /**
     * 是否是可拼接的视频
     */
    public final boolean isMixedPlayback() {
        VideoItem videoItem = videoSource.getVideoItem();
        if (videoItem == null) {
            return false;
        }
        // A mixedEndTime of zero, like a missing VideoItem, marks an ordinary single video.
        return !(videoItem.mixedEndTime == 0);
    }

    @Override
    public void play() {
        // Resumes from playOffset when breakpoint memory or video info is absent, or when
        // mainVideoOnly is set. Otherwise it uses the saved breakpoint, keyed by mixedId in mixed
        // mode to match saveProgress.
        if (breakPointMemory == null || getVideoInfo() == null || mainVideoOnly) {
            play(playOffset);
            return;
        }
        long videoId;
        if (isMixedPlayback()) {
            videoId = videoSource.getVideoItem().mixedId;
        } else {
            videoId = getVideoInfo().getVideoId();
        }
        play(breakPointMemory.getBreakPoint(videoId));
    }

    public void useMainVideoOnly() {
        this.mainVideoOnly = true;
    }

    @Override
    public void play(int offset) {
        LPLogger.d("play offset : " + offset);
        // Nothing happens until a video item is set up.
        if (videoSource.getVideoItem() == null) {
            LPLogger.e("videoItem == null. " + "视频未初始化");
            return;
        }
        mixedPlaying = true;
        // Progress is saved at the current player position before the new offset is applied.
        saveProgress(true);
        playOffset = offset;
        // Example: offset 150 with mixedStartTime 100 gives 50, which reaches the media player as
        // 50000.
        int relativePosition = offset;
        if (isMixedPlayback()) {
            relativePosition = (int) (offset - videoSource.getVideoItem().mixedStartTime);
        }
        PlayerStatus playerState = getPlayerStatus();
        switch (playerState) {
            case STATE_PREPARED:
                LPLogger.d("STATE_PREPARED start : " + offset);
                // Starts at the clip-relative point, then seek converts a positive timeline offset
                // again. An offset outside the clip goes to the switch listeners.
                mediaPlayer.start(relativePosition * 1000);
                if (offset > 0) {
                    seek(offset);
                }
                break;
            case STATE_STARTED:
                LPLogger.d("STATE_STARTED start : " + offset);
                seek(offset);
                break;
            default:
                LPLogger.d("default start : " + offset);
                // Both branches start the same way. An outside offset above zero is then passed to
                // seek, which hands it to the switch listeners.
                if (isInMixedSegment(offset)) {
                    mediaPlayer.start(relativePosition * 1000);
                } else {
                    mediaPlayer.start(relativePosition * 1000);
                    if (offset > 0) {
                        seek(offset);
                    }
                }
                break;
        }
        updatePlayerState(true);
    }

    @Override
    public boolean isPlaying() {
        // Mixed mode reports its own flag, set by play and cleared by pause and stop, not the
        // media player's state.
        if (isMixedPlayback()) {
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
    public void seek(int position) {
        if (isInMixedSegment(position)) {
            int relativePosition = position;
            if (isMixedPlayback()) {
                relativePosition = (int) (position - videoSource.getVideoItem().mixedStartTime);
            }
            // Before preparation a seek becomes a start at the target. Otherwise lastPosition
            // keeps the current timeline position for later switch callbacks, statistics mark a
            // pending seek, and the player seeks.
            if (getPlayerStatus() == PlayerStatus.STATE_IDLE
                    || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
                playOffset = position;
                mediaPlayer.start(relativePosition * 1000);
            } else {
                lastPosition = getCurrentPosition();
                statisticsReporter.markSeekPending();
                mediaPlayer.seekTo(relativePosition * 1000);
                if (isMixedPlayback()) {
                    playOffset = position;
                }
            }
        } else {
            // Outside the clip the media player is not moved. playOffset records the target, and
            // each listener gets the last saved position and the target.
            playOffset = position;
            for (OnSeekSwitchVideoListener listener : seekSwitchListeners) {
                listener.seekSwitchVideo(lastPosition, position);
            }
        }
    }

    @Override
    public boolean changeDefinition(VideoDefinition definition) {
        LPLogger.d("changeDefinition : " + definition);
        // Returns false for the definition already selected, or for an online video that lacks it.
        // A local video proceeds even without it.
        if (definition == videoSource.getSelectedDefinition()) {
            return false;
        }
        if (!videoSource.hasDefinition(definition) && videoSource.isOnlineVideo()) {
            return false;
        }
        videoSource.changeSelectedDefinition(definition);
        statisticsReporter.onDefinitionChanged(definition.getType(),
                videoSource.getPlayItem() == null ? 0 : videoSource.getPlayItem().size);
        // The position is read before resetPlayState zeroes playOffset, then put back, so play()
        // resumes there unless breakpoint memory supplies a saved point.
        int currentPosition = getCurrentPosition();
        resetPlayState();
        playOffset = currentPosition;
        resetDefinitionState();
        play();
        return true;
    }

    @Override
    public void supportLooping(boolean loop) {
        LPLogger.d("set support looping : " + loop);
        // Media player looping is always forced off here and in applyPlayerSettings. Only the flag
        // is kept.
        mediaPlayer.setLooping(false);
        loopingEnabled = loop;
    }

    @Override
    public boolean getSupportLooping() {
        return loopingEnabled;
    }

    @Override
    public void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener) {
        seekSwitchListeners.add(listener);
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (isMixedPlayback()) {
            // Example: a player reading of 50000 with mixedStartTime 100 gives 150.
            return (int) (mediaPlayer.getCurrentPosition() / 1000 + videoSource.getVideoItem().mixedStartTime);
        }
        return mediaPlayer.getCurrentPosition() / 1000;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (isMixedPlayback()) {
            // Mixed mode reports the whole timeline's mixedDuration, not the clip's length.
            return (int) videoSource.getVideoItem().mixedDuration;
        }
        return mediaPlayer.getDuration() / 1000;
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (isMixedPlayback()) {
            long totalDuration = videoSource.getVideoItem().mixedDuration;
            // Buffered percent times clip duration over 100000 gives outer units, which are
            // shifted onto the timeline. Example: 50 percent of 100000 plus start 100 is 150, and
            // of a total of 300 that returns 50.
            long bufferedPosition = (long) mediaPlayer.getBufferedPercentage() * mediaPlayer.getDuration() / 100000 + videoSource.getVideoItem().mixedStartTime;
            if (totalDuration == 0) {
                return 0;
            }
            return (int) ((bufferedPosition * 100F / totalDuration));
        }
        return mediaPlayer.getBufferedPercentage();
    }

    @Override
    public void resetPlayState() {
        pendingIndex = -1;
        playOffset = 0;
        lastPosition = 0;
        if (mediaPlayer == null) {
            return;
        }
        // With no media player, only the offsets and pending index are reset.
        needRefresh = true;
    }

    @Override
    public void applyPlayerSettings() {
        mediaPlayer.setLooping(false);
        mediaPlayer.setSpeed(playRate);
    }

    @Override
    public void updatePlayingTime() {
        super.updatePlayingTime();
        // After the base update, mixed mode notifies the listeners again with timeline position
        // and total duration.
        if (isMixedPlayback()) {
            for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
                listener.onPlayingTimeChange((int) (getCurrentPosition()), (int) (getDuration()));
            }
        }
    }

    @Override
    public void notifyPlayingTimeListeners() {
        int currentPosition, duration;
        if (isMixedPlayback()) {
            // Reports the end state. Mixed mode sends the clip's end time with the timeline
            // duration, otherwise the player duration is sent for both values.
            currentPosition = (int) (videoSource.getVideoItem().mixedEndTime);
            duration = (int) (getDuration());
        } else {
            currentPosition = (int) (mediaPlayer.getDuration() / 1000);
            duration = (int) (mediaPlayer.getDuration() / 1000);
        }
        for (OnPlayingTimeChangeListener listener : playingTimeListeners) {
            listener.onPlayingTimeChange(currentPosition, duration);
        }
    }

    @Override
    public void saveProgress(boolean forceSave) {
        // Skips saving when the video id is not positive, even in mixed mode, where the key is
        // mixedId.
        if (breakPointMemory == null || getVideoInfo() == null || getVideoInfo().getVideoId() <= 0) {
            return;
        }
        if (isMixedPlayback()) {
            breakPointMemory.saveBreakPoint(videoSource.getVideoItem().mixedId, getCurrentPosition(), getDuration(), forceSave);
        } else {
            breakPointMemory.saveBreakPoint(getVideoInfo().getVideoId(), getCurrentPosition(), getDuration(), forceSave);
        }
    }

    @Override
    public void releaseInternal() {
        super.releaseInternal();
        // Switch listeners are cleared after the base release.
        seekSwitchListeners.clear();
    }

    // hard code
    @Override
    public boolean isEnableVideoComment() {
        // Video comments are always disabled for this player.
        return false;
    }
}
