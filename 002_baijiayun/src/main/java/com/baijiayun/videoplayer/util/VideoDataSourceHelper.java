/*
 * Keeps the playback state for one video, which is either an online item from the server or a
 * local file from a download. For online video, setVideoItem and setPreferredDefinitions come
 * first, then makeOnlineVideoItem picks a definition and its PlayItem, and getVideoUri reads the
 * URL of the current CDN. switchCDN and changeSelectedDefinition then move the CDN index or the
 * definition. For local video, makeVideoItem builds a file path and a minimal VideoItem.
 * RuntimeVideoInfo collects the id, title, duration, definition and subtitles for whichever source
 * was built last.
 */
package com.baijiayun.videoplayer.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.bean.LPHorseLamp;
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

public class VideoDataSourceHelper {

    // 视频信息
    private VideoItem videoItem;

    // 自己拼接出来的视频，包括播放地址、标题、分辨率、格式等
    private RuntimeVideoInfo runtimeVideoInfo;

    // 点播拼接出来的视频
    private PlayItem playItem;

    // 用户偏好的清晰度
    private Iterable<VideoDefinition> preferredDefinitions;

    //缺省为0，随着切换cdn index递增
    private int mCdnIndex = 0;

    // 当前选中的清晰度
    private VideoDefinition selectedDefinition;

    // 是否点播视频
    private boolean isOnlineVideo = false;

    // 是否包含纯音频链接
    private boolean hasAudioUrl = false;

    // 纯音频链接
    private PlayItem audioPlayItem;

    // 点播服务器返回包含的清晰度
    private List<VideoDefinition> serverDefinitionList = new ArrayList<>();

    // 异或视频源seed
    private final Map<String, PBEv2FileData> xorSourceMap = new HashMap<>();

    public VideoDataSourceHelper() {
        runtimeVideoInfo = new RuntimeVideoInfo();
    }

    /**
     * Wraps the audio URL in a PlayItem with one CDN and zeroed sizes, then stores it in
     * videoItem.playInfo.audio so the Audio case of getPlayInfoByDefinition can find it; videoItem
     * and its playInfo must be non-null.
     */
    private void makeAudioPlayItem(String audioUrl) {
        audioPlayItem = new PlayItem();

        CDNInfo cdn = new CDNInfo();
        cdn.definition = "audio";
        cdn.duration = videoItem.duration;
        cdn.height = 0;
        cdn.weight = 0;
        cdn.width = 0;
        cdn.url = audioUrl;
        cdn.enc_url = audioUrl;

        audioPlayItem.cdnList = new CDNInfo[]{cdn};
        audioPlayItem.definition = "audio";
        audioPlayItem.size = 0;

        videoItem.playInfo.audio = audioPlayItem;
    }

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        this.preferredDefinitions = preferredDefinitions;
    }

    /**
     * Picks the first preferred definition that the server list contains, otherwise the server
     * default, e.g. preferred [_1080P, SHD] with server [SD, SHD] gives SHD, and the default is
     * used even when the server list does not contain it.
     */
    public void makeOnlineVideoItem() {
        isOnlineVideo = true;
        // Reset before the null check, so an earlier choice does not survive a call made without a
        // videoItem.
        selectedDefinition = null;

        if (videoItem == null) {
            return;
        }

        hasAudioUrl = !TextUtils.isEmpty(videoItem.audioUrl);

        VideoDefinition definition = VideoDefinition.from(videoItem.vodDefaultDefinition);

        // Cleared first, so calling again does not add the definitions twice.
        serverDefinitionList.clear();

        for (VideoItem.DefinitionItem e : videoItem.definition) {
            serverDefinitionList.add(VideoDefinition.from(e.type));
        }

        // Audio is added after the video definitions, so it is chosen only when a preference names
        // it or it is the default.
        if (hasAudioUrl) {
            makeAudioPlayItem(videoItem.audioUrl);
            serverDefinitionList.add(VideoDefinition.Audio);
        }

        if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
            for (VideoDefinition e : preferredDefinitions) {
                if (serverDefinitionList.contains(e)) {
                    selectedDefinition = e;
                    break;
                }
            }
            if (selectedDefinition == null) {
                selectedDefinition = definition;
            }
        } else {
            selectedDefinition = definition;
        }

        // A new source always starts from its first CDN.
        mCdnIndex = 0;
        playItem = getPlayInfoByDefinition(videoItem, selectedDefinition);

        runtimeVideoInfo.setVideoId(videoItem.videoId);
        runtimeVideoInfo.setDefinition(selectedDefinition);
        // mixedDuration wins when non-zero, e.g. mixedDuration 0 and duration 300 give 300; the
        // cast drops any fraction.
        runtimeVideoInfo.setDuration((int) (videoItem.mixedDuration == 0 ? videoItem.duration : videoItem.mixedDuration));
        runtimeVideoInfo.setDefinitions(serverDefinitionList);
        runtimeVideoInfo.setVideoTitle(videoItem.videoInfo.title);
        runtimeVideoInfo.setSubtitleItemList(videoItem.subtitleItems);
    }

    /**
     * Marks the source as online but sets only the id; playItem stays as it was.
     */
    public void setRuntimeVideoId(long videoId) {
        isOnlineVideo = true;
        runtimeVideoInfo.setVideoId(videoId);
    }

    public void makeLocalVideoItem(DownloadModel downloadModel) {
        makeVideoItem(downloadModel);
    }

    /**
     * The modulo wraps the index, e.g. with 3 CDNs an index of 4 reads entry 1; the local path is
     * the one set by makeVideoItem.
     */
    public String getVideoUri() {
        return isOnlineVideo ?
                (playItem == null ? null : playItem.cdnList[mCdnIndex % playItem.cdnList.length].url)
                : runtimeVideoInfo == null ? null : runtimeVideoInfo.getPath();
    }

    /**
     * Uses the same wrapped index as getVideoUri, so both describe the same CDN entry; local video
     * has no CDN.
     */
    public String getVideoCDN() {

        return isOnlineVideo ?
                (playItem == null ? null : playItem.cdnList[mCdnIndex % playItem.cdnList.length].cdn)
                : null;

    }

    public PlayItem getPlayItem() {
        return playItem;
    }

    /**
     * 转换成本地视频资源
     */
    public VideoItem makeVideoItem(DownloadModel downloadModel) {
        // playItem and selectedDefinition are left untouched; getVideoUri ignores them once this
        // flag is false.
        isOnlineVideo = false;

        runtimeVideoInfo.setVideoTitle(downloadModel.videoName);
        runtimeVideoInfo.setVideoId(downloadModel.videoId);
        // A folder "/a" and name "v.mp4" give "/a/v.mp4".
        runtimeVideoInfo.setPath(downloadModel.targetFolder + File.separator + downloadModel.targetName);
        runtimeVideoInfo.setDefinition(downloadModel.definition);
        runtimeVideoInfo.setDuration((int) downloadModel.videoDuration);
        runtimeVideoInfo.setSubtitleItemList(downloadModel.subtitleItems);

        VideoItem videoItem = new VideoItem();

        videoItem.reportInterval = 2 * 60;

        SectionItem videoInfo = new SectionItem();
        videoInfo.partnerId = downloadModel.partnerId;

        videoItem.videoInfo = videoInfo;
        videoItem.videoId = downloadModel.videoId;
        videoItem.duration = downloadModel.videoDuration;
        videoItem.guid = downloadModel.guid;
        videoItem.subtitleItems = downloadModel.subtitleItems;
        videoItem.horseLamp = downloadModel.horseLamp;

        // Replaces the held item, so getWatermark, getHorseLamp and canCommentVideo then read the
        // download's data.
        this.videoItem = videoItem;

        return videoItem;
    }

    /**
     * Returns whether the new index is still inside the list, e.g. with 2 CDNs the first call
     * gives index 1 and true, the second gives 2 and false; getVideoUri wraps, so reading after
     * false returns the first CDN again.
     */
    public boolean switchCDN() {
        if (playItem == null) {
            return false;
        }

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
     * The definition is not checked against the server list, and videoItem must be non-null
     * because the lookup reads its playInfo.
     */
    public void changeSelectedDefinition(VideoDefinition selectedDefinition) {
        this.selectedDefinition = selectedDefinition;
        mCdnIndex = 0;
        playItem = getPlayInfoByDefinition(videoItem, selectedDefinition);
        runtimeVideoInfo.setDefinition(selectedDefinition);
    }

    public RuntimeVideoInfo getRuntimeVideoInfo() {
        return runtimeVideoInfo;
    }

    /**
     * Any definition without its own case maps to playInfo.high; a null definition makes the enum
     * switch throw NullPointerException, and a missing entry returns null.
     */
    public PlayItem getPlayInfoByDefinition(VideoItem videoItem, VideoDefinition definition) {
        PlayItem playItem;
        switch (definition) {
            case SHD:
                playItem = videoItem.playInfo.superHD;
                break;
            case SD:
                playItem = videoItem.playInfo.low;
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

    /**
     * The global watermark is returned only when both are set; otherwise the item's own one is
     * returned, so a missing item watermark gives null even if a global one exists.
     */
    public VideoItem.WaterMark getWatermark() {
        if (videoItem == null) return null;

        VideoItem.WaterMark itemWaterMark = videoItem.waterMark;
        VideoItem.WaterMark globalWatermark = BJYPlayerSDK.waterMark;

        return itemWaterMark == null || globalWatermark == null ? itemWaterMark : globalWatermark;
    }

    /**
     * Keyed by the source string; a second put for the same key replaces the earlier seed.
     */
    public void setXorSourceData(String xorSource, PBEv2FileData xorSeed) {
        xorSourceMap.put(xorSource, xorSeed);
    }

    @Nullable
    public PBEv2FileData getXorSourceData(String xorSource) {
        return xorSourceMap.get(xorSource);
    }

    /**
     * The XOR map, definition list, flags and CDN index are kept; after this a local source makes
     * getVideoUri return null.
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

    /**
     * Returns the download's lamp for local items, since makeVideoItem copies it in.
     */
    public LPHorseLamp getHorseLamp() {
        if (videoItem == null) {
            return null;
        }
        return videoItem.horseLamp;
    }


    /**
     * 是否允许评论
     */
    public boolean canCommentVideo() {
        // Local items always give false; for online items partnerConfig must be non-null.
        if (videoItem == null) {
            return false;
        }
        return isOnlineVideo() && videoItem.partnerConfig.enableVideoComment;
    }
}
