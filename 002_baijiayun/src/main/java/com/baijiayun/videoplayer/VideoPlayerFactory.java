/*
 * Creates video players and their views. The static helpers return a default view or a player
 * built with a null context. The Builder collects options and, in build, chooses the
 * mixed-playback or the plain implementation, then applies the options in a fixed order. A context
 * is mandatory for build, so setContext has to be called before it.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.List;

public class VideoPlayerFactory {

    /**
     * 创建默认的视频播放器视图
     *
     * @param context context
     * @return {@link BJYPlayerView}
     */
    public static BJYPlayerView createPlayerView(Context context) {
        return new BJYPlayerView(context);
    }

    /**
     * 创建默认视频播放器核心
     *
     * @return {@link IBJYVideoPlayer}
     */
    public static IBJYVideoPlayer createDefaultVideoPlayer() {
        // The player gets a null context here, unlike the Builder path, which rejects a missing
        // context.
        return new BJYVideoPlayerImpl(null);
    }

    /**
     * 播放器工厂类, 使用建造者模式
     */
    public static class Builder {

        /**
         * These are the defaults for options that are never set. Only the statistics report starts
         * enabled.
         */
        private boolean supportBackgroundAudio = false;
        private boolean supportLooping = false;
        private boolean supportBreakPointPlay = false;
        private boolean isMixedPlayback = false;
        private boolean enableStatisticsReport = true;
        private List<VideoDefinition> preferredDefinitionList;
        private Lifecycle lifecycle;
        private Context mContext;
        private String userName;
        private String userIdentity;

        @NonNull
        private static <T> T checkNotNull(final T obj, final String message) {
            if (obj == null) {
                throw new NullPointerException(message);
            }
            return obj;
        }

        /**
         * 视频播放器后台播放音频支持
         *
         * @param supportBackgroundAudio 是否支持
         * @return {@link #Builder}
         */
        public Builder setSupportBackgroundAudio(boolean supportBackgroundAudio) {
            this.supportBackgroundAudio = supportBackgroundAudio;
            return this;
        }

        /**
         * 设置生命周期, 播放器将作为其观察者
         *
         * @param lifecycle lifecycle
         * @return {@link #Builder}
         */
        public Builder setLifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        /**
         * 设置播放器循环播放
         *
         * @param supportLooping 是否支持
         * @return {@link #Builder}
         */
        public Builder setSupportLooping(boolean supportLooping) {
            this.supportLooping = supportLooping;
            return this;
        }

        /**
         * 是否支持断点播放
         *
         * @param supportBreakPoint 是否支持
         * @return {@link #Builder}
         */
        public Builder setSupportBreakPointPlay(boolean supportBreakPoint) {
            this.supportBreakPointPlay = supportBreakPoint;
            return this;
        }

        /**
         * 是否为混合回放模式
         *
         * @param isMixedPlayback 是否为混合回放模式《默认是普通的回放模式》
         * @return {@link #Builder}
         */
        public Builder setMixedPlayback(boolean isMixedPlayback) {
            this.isMixedPlayback = isMixedPlayback;
            return this;
        }

        /**
         * 设置偏好的清晰度列表
         *
         * @param preferredDefinitionList list
         * @return {@link #Builder}
         */
        public Builder setPreferredDefinitions(List<VideoDefinition> preferredDefinitionList) {
            this.preferredDefinitionList = preferredDefinitionList;
            return this;
        }

        /**
         * 用户信息设置
         *
         * @param userName     用户名称
         * @param userIdentity 用户唯一标识
         */
        public Builder setUserInfo(String userName, String userIdentity) {
            this.userName = userName;
            this.userIdentity = userIdentity;
            return this;
        }

        public Builder setContext(Context context) {
            // Only the application context is kept, so the builder and player do not hold on to an
            // activity. A null context throws here.
            this.mContext = context.getApplicationContext();
            return this;
        }

        /**
         * 设置是否开启统计上报
         */
        public Builder setStatisticReportEnable(boolean enable) {
            this.enableStatisticsReport = enable;
            return this;
        }

        public IBJYVideoPlayer build() {
            BJYVideoPlayerImpl player;
            if (isMixedPlayback) {
                // The mixed-playback constructor takes only the context, so enableStatisticsReport
                // has no effect in that mode.
                player = new BJYVideoPlayerMixedImpl(this.checkNotNull(mContext, "context == null, please call setContext first."));
            } else {
                player = new BJYVideoPlayerImpl(this.checkNotNull(mContext, "context == null, please call setContext first."), enableStatisticsReport);
            }
            // 配置播放后台播放支持
            player.supportBackgroundAudio(supportBackgroundAudio);
            // 配置播放器循环播放
            player.supportLooping(supportLooping);
            // 配置偏好清晰度列表
            if (preferredDefinitionList != null) {
                player.setPreferredDefinitions(preferredDefinitionList);
            }
            // 配置播放器生命周期
            if (lifecycle != null) {
                // Registering the player as an observer means it receives the lifecycle's events
                // from here on.
                lifecycle.addObserver(player);
            }
            // 配置播放器断点播放支持
            if (supportBreakPointPlay) {
                player.enableBreakPointMemory(this.checkNotNull(mContext, "context == null"));
            }
            // User info is passed when either value is non-empty, so the other value may reach
            // setUserInfo as null or empty.
            if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userIdentity)) {
                player.setUserInfo(userName, userIdentity);
            }
                return player;
            }
    }
}
