/*
 * Declares the callbacks a player statistics reporter receives: player and user setup, video init,
 * status, definition and CDN changes, ongoing play events, and release.
 */
package com.baijiayun.network.statistics;

import android.os.Bundle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;

//播放器 上报数据接口
public interface PlayerStatisticsReporter {

    void setInternalPlayer(IPlayer player);

    void setUserInfo(String userName, String userIdentity);

    void setUserGroup(int userGroup);

    /**
     * Gives the reporter the URL, definition, CDN and file size for a new video.
     */
    void onVideoInit(String videoUrl, VideoItem videoItem, VideoDefinition definition, String cdn, long fileSize);

    void needReportSeek();

    void onStatusChange(PlayerStatus status);  //播放状态变化，播放、暂停、播放结束等，会触发

    void onVideoDefinitionChange(int definition, long fileSize); //视频清晰度改变，会触发

    void onPlayEvent(int what, Bundle bundle); // 播放器事件，播放时会持续触发

    void onCDNChange(String videoUrl, String cdn);

    void release();
}
