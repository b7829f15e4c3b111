/*
 * Mutable BJYVideoInfo filled through setters at runtime and read back through the interface
 * getters. Nothing is validated or defaulted, so any field never set stays null or zero. The lists
 * are kept by reference, so later changes made by the caller show through
 * getSupportedDefinitionList and getSubtitleItemList.
 */
package com.baijiayun.videoplayer.bean;

import androidx.annotation.Nullable;

import com.baijiayun.constant.VideoDefinition;

import java.util.List;

public class RuntimeVideoInfo implements BJYVideoInfo {
    private long videoId;
    private int duration;
    private VideoDefinition definition;
    private List<VideoDefinition> definitions;
    /**
     * Has no interface getter, so only code holding the concrete type can read it, through
     * getPath.
     */
    private String path;
    private String title;
    private List<SubtitleItem> subtitleItemList;

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDefinition(VideoDefinition definition) {
        this.definition = definition;
    }

    //视频文件地址
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    @Nullable
    public List<VideoDefinition> getSupportedDefinitionList() {
        return definitions;
    }

    public void setDefinitions(List<VideoDefinition> videoDefinitions) {
        definitions = videoDefinitions;
    }


    public void setVideoTitle(String videoTitle) {
        title = videoTitle;
    }

    public void setSubtitleItemList(List<SubtitleItem> subtitleItemList) {
        this.subtitleItemList = subtitleItemList;
    }


    @Override
    public long getVideoId() {
        return videoId;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public VideoDefinition getDefinition() {
        return definition;
    }

    @Override
    public String getVideoTitle() {
        return title;
    }

    @Override
    public List<SubtitleItem> getSubtitleItemList() {
        return subtitleItemList;
    }
}
