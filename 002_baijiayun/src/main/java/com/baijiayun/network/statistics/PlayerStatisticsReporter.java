package com.baijiayun.network.statistics;

import android.os.Bundle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;

//播放器 上报数据接口
public interface PlayerStatisticsReporter {

    void setInternalPlayer(IPlayer player);

    void setUserInfo(String userIdentity, String userName);

    void setUserGroup(int tag);

    void onVideoInit(String mGuid, VideoItem videoItem, VideoDefinition definition, String url, long videoId);

    void needReportSeek();

    void onStatusChange(PlayerStatus status);  //播放状态变化，播放、暂停、播放结束等，会触发

    /**
     * definition arrives as an int here, not as the VideoDefinition that onVideoInit takes.
     */
    void onVideoDefinitionChange(int definition, long videoId); //视频清晰度改变，会触发

    void onPlayEvent(int what, Bundle bundle); // 播放器事件，播放时会持续触发

    void onCDNChange(String cdnTag, String serverTag);

    void release();
}
