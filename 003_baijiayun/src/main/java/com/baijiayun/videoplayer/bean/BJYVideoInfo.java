package com.baijiayun.videoplayer.bean;

import androidx.annotation.Nullable;

import com.baijiayun.constant.VideoDefinition;

import java.util.List;

/**
 * Read-only view of a video's playback info. getSupportedDefinitionList may return null, so
 * callers must check it before iterating.
 */
public interface BJYVideoInfo {

    /**
     * @return the video id of video
     */
    long getVideoId();

    /**
     * @return the video length
     */
    int getDuration();

    /**
     * @return the definition of video
     */
    VideoDefinition getDefinition();

    /**
     * @return all definition data of resource
     */
    @Nullable
    List<VideoDefinition> getSupportedDefinitionList();

    /**
     * @return the title of video
     */
    String getVideoTitle();

    /**
     * @return the info about subtitles
     */
    List<SubtitleItem> getSubtitleItemList();
}
