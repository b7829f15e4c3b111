/*
 * Extends BJYVideoPlayerImpl so that positions passed in and returned are whole seconds on the
 * external timeline, while the player works in milliseconds on its own timeline. A video counts as
 * mixed when its VideoItem has a non-zero mixedEndTime; then mixedStartTime is subtracted going in
 * and added coming out. play() picks a start point and play(int) converts it and starts the
 * player. seek either moves the player or, for targets outside the mixed range, only records
 * startOffset and notifies the seek-switch listeners. startOffset, seekStartPosition and
 * mixedPlaying are shared across these calls.
 */
package com.baijiayun.videoplayer;

import android.content.Context;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.listeners.OnSeekSwitchVideoListener;
import com.baijiayun.videoplayer.player.PlayerStatus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BJYVideoPlayerMixedImpl是一个基于原播放器的封装，主要改动点在于seek相关接口
 * 如果播放的视频不是混合视频，则走原始逻辑
 *
 * <p>
 * 回放seek逻辑介绍。
 * 1、播放回放视频流程会优先获取本地记忆位置，没有本地记忆位置则从startOffset开始播放
 * 2、seek行为会判断是否在混合视频区间内。如在则整体视频一起seek，否则仅记录startOffset并通知OnSeekSwitchVideoListener
 * 3、对外返回进度条以及调用seekTo接口时不再使用播放器内部时间，而是转换为与其他课件同步的时间，并对标线索
 * 简而言之，通过seek接口传入或通过getCurrentPosition解析获取到的时间戳，均应能与线索的时间戳直接对比。
 */

public class BJYVideoPlayerMixedImpl extends BJYVideoPlayerImpl {

    /**
     * Notified only from seek, with the previous seek start and the target, when the target lies
     * outside the mixed range. The copy-on-write list lets listeners be added while a notification
     * loop is running.
     */
    public CopyOnWriteArrayList<OnSeekSwitchVideoListener> seekSwitchListeners = new CopyOnWriteArrayList<>();

    public boolean mixedPlaybackDisabled = false; //为true时play()不读取断点记忆，直接从startOffset播放
    /**
     * Stands in for isPlaying on mixed videos. play(int) sets it and pause and stop clear it,
     * independent of the player's own state.
     */
    public boolean mixedPlaying = true;

    public BJYVideoPlayerMixedImpl(Context context) {
        super(context);
    }

    @Override
    public void play() {
        // Resumes from the stored breakpoint, keyed by mixedId for mixed videos and by videoId
        // otherwise. With no store, no video info, or after disableMixedPlayback, playback starts
        // from startOffset.
        if (breakPointStore != null && getVideoInfo() != null && !mixedPlaybackDisabled) {
            long id;
            if (isMixedVideo()) {
                id = dataSourceHelper.getVideoItem().mixedId;
            } else {
                id = getVideoInfo().getVideoId();
            }
            play(breakPointStore.getBreakPoint(id));
        } else {
            play(startOffset);
        }
    }

    public void disableMixedPlayback() {
        mixedPlaybackDisabled = true;
    }

    /**
     * @param startPosition 真实播放开始时间: Source播放时间轴
     */
    @Override
    public void play(int startPosition) {
        LPLogger.d("play offset : " + startPosition);
        if (dataSourceHelper.getVideoItem() == null) {
            LPLogger.e("videoItem == null. 视频未初始化");
            return;
        }
        mixedPlaying = true;
        // Saved before startOffset is replaced, so the breakpoint records the position being left
        // rather than the new start.
        saveBreakPoint(true);
        //播放开始记忆一下界面时间
        startOffset = startPosition;
        int startPos = startPosition;
        if (isMixedVideo()) { //转换之后为播放器套餐内部时间轴
            // External seconds become player seconds. With mixedStartTime 100, a startPosition of
            // 130 gives startPos 30, and the player starts at 30000 ms.
            startPos = (int) (startPos - dataSourceHelper.getVideoItem().mixedStartTime);
        }
        switch (getPlayerStatus()) {
            // A prepared player is started and then, when the position is above 0, seeked to the
            // same external position, which seek converts again. An already started player is only
            // seeked.
            case STATE_PREPARED:
                LPLogger.d("STATE_PREPARED start : " + startPosition);
                player.start(startPos * 1000);
                if (startPosition > 0) {
                    seek(startPosition);
                }
                break;
            case STATE_STARTED:
                LPLogger.d("STATE_STARTED start : " + startPosition);
                seek(startPosition);
                break;
            default:
                LPLogger.d("default start : " + startPosition);
                // Both branches start at startPos. Only a position outside the mixed range is also
                // passed to seek, which reports it to the seek-switch listeners instead of moving
                // the player.
                if (isPositionInMixedRange(startPosition)) {
                    player.start(startPos * 1000);
                } else {
                    player.start(startPos * 1000);
                    if (startPosition > 0) {
                        seek(startPosition);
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
    public void seek(int seekPosition) {
        // Inside the range the player itself moves. Outside it nothing moves: with a mixed range
        // of 100 to 400, seek(500) only sets startOffset to 500 and notifies the listeners.
        if (isPositionInMixedRange(seekPosition)) {
            int seekTo = seekPosition;
            //播放混合视频时
            if (isMixedVideo()) {
                seekTo = (int) (seekTo - dataSourceHelper.getVideoItem().mixedStartTime);
            }
            // An idle or initialized player cannot seek yet, so it is started directly at the
            // converted position.
            if (getPlayerStatus() == PlayerStatus.STATE_IDLE
                    || getPlayerStatus() == PlayerStatus.STATE_INITIALIZED) {
                startOffset = seekPosition;
                player.start(seekTo * 1000);
                return;
            }
            // The pre-seek position, on the external timeline, is kept for seek statistics and for
            // the next seek-switch notification.
            seekStartPosition = getCurrentPosition();
            statisticsReporter.needReportSeek();
            player.seekTo(seekTo * 1000);
            if (isMixedVideo()) {
                startOffset = seekPosition;
            }
        } else {
            startOffset = seekPosition;
            for (OnSeekSwitchVideoListener seekSwitchVideoListener : seekSwitchListeners) {
                seekSwitchVideoListener.seekSwitchVideo(seekStartPosition, seekPosition);
            }
        }
    }

    @Override
    public boolean changeDefinition(VideoDefinition definition) {
        LPLogger.d("changeDefinition : " + definition);
        // Returns false without reloading when the definition is already selected, or when an
        // online video lacks it. Local videos accept any requested definition.
        if (definition == dataSourceHelper.getSelectedDefinition()) {
            return false;
        }
        if (!dataSourceHelper.hasDefinition(definition) && dataSourceHelper.isOnlineVideo()) {
            return false;
        }

        dataSourceHelper.changeSelectedDefinition(definition);
        statisticsReporter.onVideoDefinitionChange(definition.getType(),
                dataSourceHelper.getPlayItem() == null ? 0 : dataSourceHelper.getPlayItem().size);

        // The position is read before resetPlaybackState zeroes startOffset, then put back as
        // startOffset. play() still prefers a stored breakpoint when a store is present and mixed
        // playback is not disabled.
        int currentPosition = getCurrentPosition();
        resetPlaybackState();
        startOffset = currentPosition;
        prepareDataSource();
        play();
        return true;
    }

    @Override
    public void supportLooping(boolean isLooping) {
        LPLogger.d("set support looping : " + isLooping);
        // The player's own looping is held off here and in applyPlayerSettings; the request is
        // only stored in looping for getSupportLooping.
        player.setLooping(false);
        this.looping = isLooping;
    }

    @Override
    public boolean getSupportLooping() {
        return looping;
    }

    @Override
    public void addOnSeekSwitchVideoListener(OnSeekSwitchVideoListener listener) {
        seekSwitchListeners.add(listener);
    }

    /**
     * 如果是混合视频此接口将对currentPosition进行转换
     * ※注意：播放器套餐时间戳均为以毫秒为单位，而线索一般在秒级别，注意转换；否则会出现时间轴内容不同步甚至对不齐
     */
    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        if (isMixedVideo()) {
            // Player milliseconds are cut down to whole seconds before mixedStartTime is added, so
            // 30500 ms with mixedStartTime 100 gives 130.
            return (int) (player.getCurrentPosition() / 1000 + dataSourceHelper.getVideoItem().mixedStartTime);
        } else {
            return (int) (player.getCurrentPosition() / 1000);
        }
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        if (isMixedVideo()) {
            return (int) dataSourceHelper.getVideoItem().mixedDuration;
        } else {
            return (int) (player.getDuration() / 1000);
        }
    }

    @Override
    public int getBufferPercentage() {
        if (player == null) {
            return 0;
        }
        if (isMixedVideo()) {
            long duration = dataSourceHelper.getVideoItem().mixedDuration;
            // The player's buffered share of its own length, in seconds plus mixedStartTime, is
            // taken as a share of mixedDuration. For example, 50% of 600000 ms is 300 s; adding
            // 100 gives 400, which over a mixedDuration of 800 is 50. A zero duration returns 0
            // instead of dividing.
            long buffered = player.getBufferedPercentage() * player.getDuration() / 100 / 1000 + dataSourceHelper.getVideoItem().mixedStartTime;
            if (duration == 0) {
                return 0;
            }
            return (int) (buffered * 100.0F / duration);
        } else {
            return player.getBufferedPercentage();
        }
    }

    @Override
    public void resetPlaybackState() {
        lagCheckPosition = -1;
        startOffset = 0;
        seekStartPosition = 0;
        if (player == null) {
            return;
        }
        pendingSettingsApply = true;
    }

    @Override
    public void applyPlayerSettings() {
        player.setLooping(false);
        player.setSpeed(playRate);
    }

    @Override
    public void onSeekSettled() {
        super.onSeekSettled();
        // After a seek settles, mixed videos push the converted position and the mixed duration to
        // the time listeners.
        if (isMixedVideo()) {
            for (OnPlayingTimeChangeListener playingTimeChangeListener : playingTimeListeners) {
                playingTimeChangeListener.onPlayingTimeChange(getCurrentPosition(), getDuration());
            }
        }
    }

    @Override
    public void notifyPlayingTime() {
        // Reports the end of playback: mixedEndTime for mixed videos, or otherwise the player's
        // length in seconds as both position and duration.
        int curPosition, duration;
        if (isMixedVideo()) {
            curPosition = (int) dataSourceHelper.getVideoItem().mixedEndTime;
            duration = getDuration();
        } else {
            curPosition = (int) (player.getDuration() / 1000);
            duration = (int) (player.getDuration() / 1000);
        }
        for (OnPlayingTimeChangeListener playingTimeChangeListener : playingTimeListeners) {
            playingTimeChangeListener.onPlayingTimeChange(curPosition, duration);
        }
    }

    @Override
    public void saveBreakPoint(boolean immediate) {
        if (breakPointStore == null) {
            return;
        }
        BJYVideoInfo videoInfo = getVideoInfo();
        // The videoId check applies to mixed videos too, even though their breakpoint is stored
        // under mixedId, the same key play() reads.
        if (videoInfo == null || videoInfo.getVideoId() <= 0) {
            return;
        }
        long vid;
        if (isMixedVideo()) {
            vid = dataSourceHelper.getVideoItem().mixedId;
            breakPointStore.saveBreakPoint(vid, getCurrentPosition(), getDuration(), immediate);
        } else {
            vid = videoInfo.getVideoId();
            breakPointStore.saveBreakPoint(vid, getCurrentPosition(), getDuration(), immediate);
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        seekSwitchListeners.clear();
    }

    @Override
    public boolean isEnableVideoComment() {
        return false;
    }

    /**
     * 判断seek位置是否处于混合视频区间内
     * <p>
     * seek方法所传入的seek参数为原界面时间戳，如果在seek范围内则seek到转换之后的混合视频时间
     *
     * @param seekPosition seek位置，秒
     */
    public final boolean isPositionInMixedRange(int seekPosition) {
        //普通播放，毫无疑问是符合范围的
        if (!isMixedVideo()) {
            return true;
        }
        VideoItem videoModel = dataSourceHelper.getVideoItem();
        // Both ends are inclusive: with mixedStartTime 100 and mixedEndTime 400, positions 100 and
        // 400 are in range and 401 is not.
        return videoModel != null
                && videoModel.mixedEndTime != 0
                && videoModel.mixedStartTime <= seekPosition
                && videoModel.mixedEndTime >= seekPosition;
    }

    /**
     * 根据现有字段（mixedEndTime非0）判断是否是混合视频
     */
    public final boolean isMixedVideo() {
        VideoItem videoModel = dataSourceHelper.getVideoItem();
        return videoModel != null && videoModel.mixedEndTime != 0;
    }

}
