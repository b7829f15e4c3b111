/*
 * Creates player views and players. createDefaultVideoPlayer returns a base player with no context
 * and no options. Builder collects options, and build chooses the mixed or base implementation,
 * then applies those options in a fixed order. setContext must be called before build.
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
    public static BJYPlayerView createPlayerView(Context context) {
        return new BJYPlayerView(context);
    }

    public static IBJYVideoPlayer createDefaultVideoPlayer() {
        // The context is null, and no lifecycle, breakpoint or user info is applied.
        return new BJYVideoPlayerImpl(null);
    }

    public static class Builder {
        private boolean supportBackgroundAudio = false;
        private boolean supportLooping = false;
        private boolean supportBreakPointPlay = false;
        private List<VideoDefinition> preferredDefinitionList;
        private Lifecycle lifecycle;
        private String userName;
        private String userIdentity;
        private Context mContext;
        // 是否使用混合播放
        private boolean isMixedPlayback = false;

        public Builder setSupportBackgroundAudio(boolean support) {
            supportBackgroundAudio = support;
            return this;
        }

        public Builder setLifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        public Builder setSupportLooping(boolean support) {
            this.supportLooping = support;
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean supportBreakPointPlay) {
            this.supportBreakPointPlay = supportBreakPointPlay;
            return this;
        }

        public Builder setPreferredDefinitions(List<VideoDefinition> definitionList) {
            this.preferredDefinitionList = definitionList;
            return this;
        }

        public Builder setUserInfo(String userName, String userIdentity) {
            this.userName = userName;
            this.userIdentity = userIdentity;
            return this;
        }

        public Builder setMixedPlayback(boolean isMixedPlayback) {
            this.isMixedPlayback = isMixedPlayback;
            return this;
        }

        public Builder setContext(Context context) {
            // Stores the application context. A null context throws NullPointerException here.
            mContext = context.getApplicationContext();
            return this;
        }

        public IBJYVideoPlayer build() {
            BJYVideoPlayerImpl bjyVideoPlayer;
            // build throws NullPointerException with this message if setContext was not called.
            if (isMixedPlayback) {
                bjyVideoPlayer = new BJYVideoPlayerMixedImpl(checkNotNull(mContext, "context == null, please call setContext first."));
            } else {
                bjyVideoPlayer = new BJYVideoPlayerImpl(checkNotNull(mContext, "context == null, please call setContext first."));
            }

            // Background audio and looping are always applied and default to false. Preferred
            // definitions are applied only when set.
            bjyVideoPlayer.supportBackgroundAudio(supportBackgroundAudio);
            bjyVideoPlayer.supportLooping(supportLooping);

            if (preferredDefinitionList != null) {
                bjyVideoPlayer.setPreferredDefinitions(preferredDefinitionList);
            }

            if (lifecycle != null) {
                // Registers the player to receive lifecycle events when a Lifecycle was given.
                lifecycle.addObserver(bjyVideoPlayer);
            }
            // Breakpoint memory is enabled only on request, and play() then resumes from saved
            // points.
            if (supportBreakPointPlay) {
                bjyVideoPlayer.enableBreakPointMemory(checkNotNull(mContext, "context == null"));
            }
            // User info is applied when either value is non-empty, so the other one may be null or
            // empty.
            if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userIdentity)) {
                bjyVideoPlayer.setUserInfo(userName, userIdentity);
            }
            return bjyVideoPlayer;
        }

        @NonNull
        private static <T> T checkNotNull(T reference, String message) {
            if (reference == null) {
                throw new NullPointerException(message);
            }
            return reference;
        }
    }
}
