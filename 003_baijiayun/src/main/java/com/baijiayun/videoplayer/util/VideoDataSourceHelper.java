/*
 * Holds the playback source state for one player, either an online VOD item or a downloaded local
 * file. makeOnlineVideoItem turns the VideoItem set beforehand into a definition list, a chosen
 * definition and the PlayItem for it. makeLocalVideoItem instead fills RuntimeVideoInfo with a
 * local file path. The isOnlineVideo flag, set by these methods, decides whether getVideoUri reads
 * a CDN URL or that path. switchCDN and changeSelectedDefinition then move the current CDN index
 * and PlayItem, and XOR file parameters are kept per URL alongside.
 */
package com.baijiayun.videoplayer.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.models.LPHorseLamp;
import com.baijiayun.playback.bean.PBEv2FileData;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.RuntimeVideoInfo;
import com.baijiayun.videoplayer.bean.SectionItem;
import com.baijiayun.videoplayer.bean.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频数据管理Helper
 * <p>
 * 作用：管理视频数据源相关的变量
 */
public class VideoDataSourceHelper {

    private VideoItem videoItem;
    private RuntimeVideoInfo runtimeVideoInfo;
    private PlayItem playItem, audioPlayItem;
    /**
     * Index into the current PlayItem's cdnList; switchCDN may push it up to the list length, so
     * readers take it modulo the length.
     */
    private int mCdnIndex = 0;
    private VideoDefinition selectedDefinition;
    private List<VideoDefinition> serverDefinitionList;
    private boolean hasAudioUrl;
    private boolean isOnlineVideo = false;
    /**
     * Definitions in order of preference; the first one the server offers wins.
     */
    private Iterable<VideoDefinition> preferredDefinitions;
    // 按url保存xor文件参数
    private final Map<String, PBEv2FileData> xorSourceMap = new HashMap<>();

    public VideoDataSourceHelper() {
        serverDefinitionList = new ArrayList<>();
        runtimeVideoInfo = new RuntimeVideoInfo();
    }

    /**
     * Wraps the standalone audio URL as a one-CDN PlayItem and stores it in playInfo.audio, so
     * getPlayInfoByDefinition(Audio) finds it; needs videoItem and its playInfo to be non-null.
     */
    private void makeAudioPlayItem(String audioUrl) {
        audioPlayItem = new PlayItem();
        CDNInfo cdnInfo = new CDNInfo();
        cdnInfo.definition = "audio";
        cdnInfo.duration = videoItem.duration;
        cdnInfo.height = 0;
        cdnInfo.weight = 0;
        cdnInfo.width = 0;
        cdnInfo.url = audioUrl;
        cdnInfo.enc_url = audioUrl;

        audioPlayItem.cdnList = new CDNInfo[]{cdnInfo};
        audioPlayItem.definition = "audio";
        audioPlayItem.size = 0;
        videoItem.playInfo.audio = audioPlayItem;
    }


    /**
     * Maps the server's definition names to VideoDefinition; "high", an empty name or any unknown
     * name such as "foo" all give HD.
     */
    private VideoDefinition getVideoDefinitionFromString(String value) {
        if (TextUtils.isEmpty(value)) {
            return VideoDefinition.HD;
        }
        switch (value) {
            case "superHD":
                return VideoDefinition.SHD;
            case "high":
                return VideoDefinition.HD;
            case "720p":
                return VideoDefinition._720P;
            case "1080p":
                return VideoDefinition._1080P;
            case "low":
                return VideoDefinition.SD;
            case "audio":
                return VideoDefinition.Audio;
            default:
                return VideoDefinition.HD;
        }
    }

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        this.preferredDefinitions = preferredDefinitions;
    }

    /**
     * 根据当前的VideoItem准备点播数据：清晰度列表、选中清晰度及运行时视频信息
     */
    public void makeOnlineVideoItem() {
        // Flag and selection are reset before the null check, so with no VideoItem the helper is
        // online with no selected definition.
        isOnlineVideo = true;
        selectedDefinition = null;
        if (videoItem == null) {
            return;
        }
        hasAudioUrl = !(TextUtils.isEmpty(videoItem.audioUrl));
        VideoDefinition serverDefaultDefinition = getVideoDefinitionFromString(videoItem.vodDefaultDefinition);
        // Rebuilt on each call so a reused helper holds only the current item's definitions, in
        // server order, with Audio appended last when an audio URL exists.
        serverDefinitionList.clear();

        for (VideoItem.DefinitionItem item : videoItem.definition) {
            serverDefinitionList.add(getVideoDefinitionFromString(item.type));
        }
        if (hasAudioUrl) {
            makeAudioPlayItem(videoItem.audioUrl);
            serverDefinitionList.add(VideoDefinition.Audio);

        }
        // Example: preferred [_1080P, HD] against server [SD, HD] selects HD; if nothing matches,
        // or the preference list is null or empty, the server default is used even when it is not
        // in the list.
        if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
            for (VideoDefinition def : preferredDefinitions) {
                if (serverDefinitionList.contains(def)) {
                    selectedDefinition = def;
                    break;
                }
            }

            if (selectedDefinition == null) {
                selectedDefinition = serverDefaultDefinition;
            }
        } else {
            selectedDefinition = serverDefaultDefinition;
        }

        // A new definition means a new cdnList, so CDN rotation restarts at the first entry.
        mCdnIndex = 0;
        playItem = getPlayInfoByDefinition(videoItem, selectedDefinition);
        runtimeVideoInfo.setVideoId(videoItem.videoId);
        runtimeVideoInfo.setDefinition(selectedDefinition);
        // When mixedDuration is 0 the plain duration is used instead; either is cast to int.
        runtimeVideoInfo.setDuration(
                (int) (0 == videoItem.mixedDuration ? videoItem.duration : videoItem.mixedDuration));
        runtimeVideoInfo.setDefinitions(serverDefinitionList);
        runtimeVideoInfo.setVideoTitle(videoItem.videoInfo.title);
        runtimeVideoInfo.setSubtitleItemList(videoItem.subtitleItems);
    }

    /**
     * Sets only the id and the online flag; the PlayItem, and so the URI, stay as they were.
     */
    public void setRuntimeVideoId(long videoId) {
        isOnlineVideo = true;
        runtimeVideoInfo.setVideoId(videoId);
    }

    /**
     * Online: URL of the current CDN, wrapping with modulo, e.g. index 3 with 3 entries gives
     * entry 0; local: the file path built by makeLocalVideoItem.
     */
    public String getVideoUri() {
        return isOnlineVideo ?
                (playItem == null ? null : playItem.cdnList[mCdnIndex % playItem.cdnList.length].url) :
                (runtimeVideoInfo == null ? null : runtimeVideoInfo.getPath());
    }

    /**
     * Local files have no CDN, so null is returned.
     */
    public String getVideoCDN() {
        return isOnlineVideo ?
                (playItem == null ? null : playItem.cdnList[mCdnIndex % playItem.cdnList.length].cdn) :
                null;
    }

    public PlayItem getPlayItem() {
        return playItem;
    }

    /**
     * 设置播放本地视频的VideoItem
     */
    public void makeLocalVideoItem(DownloadModel downloadModel) {
        // The path is targetFolder plus separator plus targetName; the PlayItem and definition
        // list are left untouched.
        isOnlineVideo = false;
        runtimeVideoInfo.setVideoTitle(downloadModel.videoName);
        runtimeVideoInfo.setVideoId(downloadModel.videoId);
        runtimeVideoInfo.setPath(downloadModel.targetFolder + File.separator + downloadModel.targetName);
        runtimeVideoInfo.setDefinition(downloadModel.definition);
        runtimeVideoInfo.setDuration((int) downloadModel.videoDuration);
        runtimeVideoInfo.setSubtitleItemList(downloadModel.subtitleItems);
    }

    /**
     * 根据下载的模型，制作videoItem
     */
    public VideoItem makeVideoItem(DownloadModel downloadModel) {
        // Replaces the helper's current VideoItem with a minimal one; reportInterval is fixed at
        // 120, and no play info or definitions are filled in here.
        videoItem = new VideoItem();
        videoItem.reportInterval = 120;
        videoItem.videoInfo = new SectionItem();
        videoItem.videoInfo.partnerId = downloadModel.partnerId;
        videoItem.videoId = downloadModel.videoId;
        videoItem.duration = downloadModel.videoDuration;
        videoItem.guid = downloadModel.guid;
        videoItem.subtitleItems = downloadModel.subtitleItems;
        return videoItem;
    }

    /**
     * 切换CDN
     *
     * @return true为切换成功，false为无其他CDN，无法切换
     */
    public boolean switchCDN() {
        if (playItem == null) {
            return false;
        }
        // With three CDNs, successive calls return true, true, then false; the index is not reset,
        // so getVideoUri wraps back to the first CDN after a false.
        mCdnIndex++;
        return mCdnIndex < playItem.cdnList.length;
    }

    public VideoDefinition getSelectedDefinition() {
        return selectedDefinition;
    }

    public boolean hasDefinition(VideoDefinition definition) {
        return serverDefinitionList.contains(definition);
    }

    /**
     * 更改播放的清晰度
     */
    public void changeSelectedDefinition(VideoDefinition vDefinition) {
        // Callers should confirm the definition with hasDefinition; if playInfo has no item for
        // it, playItem becomes null and getVideoUri returns null.
        selectedDefinition = vDefinition;
        mCdnIndex = 0;
        playItem = getPlayInfoByDefinition(videoItem, vDefinition);
        runtimeVideoInfo.setDefinition(selectedDefinition);
    }

    public RuntimeVideoInfo getRuntimeVideoInfo() {
        return runtimeVideoInfo;
    }


    public PlayItem getPlayInfoByDefinition(VideoItem videoItem, VideoDefinition vDefinition) {
        PlayItem playItem;
        // A switch on a null definition throws NullPointerException, so callers must pass a
        // resolved definition; Audio maps to the item set by makeAudioPlayItem.
        switch (vDefinition) {
            case SD:
                playItem = videoItem.playInfo.low;
                break;
            case SHD:
                playItem = videoItem.playInfo.superHD;
                break;
            case HD:
                playItem = videoItem.playInfo.high;
                break;
            case _720P:
                playItem = videoItem.playInfo._720p;
                break;
            case _1080P:
                playItem = videoItem.playInfo._1080p;
                break;
            case Audio:
                playItem = videoItem.playInfo.audio;
                break;
            default:
                playItem = videoItem.playInfo.high;
                break;
        }
        return playItem;
    }

    public VideoItem.WaterMark getWatermark() {
        if (videoItem == null) {
            return null;
        }
        // The SDK-wide watermark overrides the item's only when the item has one; an item without
        // a watermark gets null even if the SDK has one.
        if (videoItem.waterMark != null && BJYPlayerSDK.waterMark != null) {
            return BJYPlayerSDK.waterMark;
        }
        return videoItem.waterMark;
    }

    public void setXorSourceData(String url, PBEv2FileData fileData) {
        // A second put for the same URL replaces the earlier parameters.
        xorSourceMap.put(url, fileData);
    }

    @Nullable
    public PBEv2FileData getXorSourceData(String url) {
        return xorSourceMap.get(url);
    }

    /**
     * Drops the item references only; the definition list, selection, CDN index and XOR map are
     * kept, and getRuntimeVideoInfo returns null afterwards.
     */
    public void release() {
        runtimeVideoInfo = null;
        videoItem = null;
        playItem = null;
        audioPlayItem = null;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public boolean isOnlineVideo() {
        return isOnlineVideo;
    }

    public LPHorseLamp getHorseLamp() {
        if (videoItem == null) {
            return null;
        }
        return videoItem.horseLamp;
    }

    public boolean canCommentVideo() {
        // Local playback never allows comments; partnerConfig must be non-null for an online item.
        return videoItem != null && isOnlineVideo() && videoItem.partnerConfig.enableVideoComment;
    }
}
