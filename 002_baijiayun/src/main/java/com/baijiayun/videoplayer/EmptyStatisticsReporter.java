/*
 * Provides a PlayerStatisticsReporter in which every method, release included, has an empty body.
 * A player can hold it and call the full interface while nothing is recorded or sent. It keeps no
 * state, so calls may come in any order or any number of times, and null arguments have no effect.
 */
package com.baijiayun.videoplayer;

import android.os.Bundle;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.network.statistics.PlayerStatisticsReporter;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.IPlayer;
import com.baijiayun.videoplayer.player.PlayerStatus;

public class EmptyStatisticsReporter implements PlayerStatisticsReporter {

    @Override
    public void setInternalPlayer(IPlayer playerForStats) {

    }

    @Override
    public void setUserInfo(String userName, String userIdentity) {

    }

    @Override
    public void setUserGroup(int userGroup) {

    }

    @Override
    public void onVideoInit(String videoUrl, VideoItem videoItem, VideoDefinition definition, String cdn, long fileSize) {

    }

    @Override
    public void needReportSeek() {

    }

    @Override
    public void onStatusChange(PlayerStatus status) {

    }

    @Override
    public void onVideoDefinitionChange(int definition, long fileSize) {

    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {

    }

    @Override
    public void onCDNChange(String videoUrl, String cdn) {

    }

    @Override
    public void release() {

    }
}
