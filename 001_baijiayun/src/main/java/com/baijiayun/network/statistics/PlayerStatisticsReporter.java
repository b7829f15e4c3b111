/*
 * Contract for playback statistics reporting. An implementation gets the player and user details
 * through the setters, then callbacks for video init, seek, status changes, definition changes,
 * player events and CDN switches, plus a release method.
 */
package com.baijiayun.network.statistics;

import android.os.Bundle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;

public interface PlayerStatisticsReporter {

    /**
     * Takes both the high-level IBJYVideoPlayer and the lower-level IPlayer.
     */
    void setInternalPlayer(IBJYVideoPlayer bjyVideoPlayer, IPlayer player);

    void setUserInfo(String name, String identity);

    void setUserGroup(int groupId);

    /**
     * 初始化回调
     */
    void onVideoInit(String userId, VideoItem videoItem, VideoDefinition definition, String cdnTag, long playStartTime);

    /**
     * 继承实现上报
     */
    void needReportSeek();

    /**
     * 继承实现上报
     */
    void onStatusChange(PlayerStatus currentStatus);

    /**
     * 继承实现上报
     */
    void onVideoDefinitionChange(int currentPosition, long position);

    /**
     * 继承实现上报
     */
    void onPlayEvent(int event, Bundle bundle);

    /**
     * 继承实现上报
     */
    void onCDNChange(String oldCdnTag, String selectCdnTag);

    void release();
}
