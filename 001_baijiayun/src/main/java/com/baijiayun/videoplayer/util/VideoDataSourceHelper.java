/*
 * Holds the playback source state for one player. It turns either an online VideoItem or a
 * downloaded DownloadModel into a RuntimeVideoInfo, picks the definition and CDN entry, and
 * answers URL, watermark and config queries from that state. For online playback, setVideoItem and
 * optionally setPreferredDefinitions come before makeOnlineVideoItem, which fills
 * serverDefinitionList, selectedDefinition and playItem. getVideoUri, getVideoCDN and switchCDN
 * then read playItem through mCdnIndex. For local playback, makeVideoItem clears the online flag,
 * so getVideoUri returns the stored file path instead.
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

import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频列表数据处理帮助类
 */
public class VideoDataSourceHelper {

    private RuntimeVideoInfo runtimeVideoInfo;// 用于bjvideoplayer接口数据传递
    private VideoItem videoItem;// 在线列表返回的VideoItem数据结构
    private PlayItem playItem;// 当前播放视频的CDN列表(VideoItem中会根据清晰度存储不同的PlayItem)
    /**
     * Tried in order against the server list; the first one the server offers wins over the
     * server's default definition.
     */
    private Iterable<VideoDefinition> preferredDefinitions;
    private boolean isOnlineVideo;// 是否在线视频(在线直播回放)
    private boolean hasAudioUrl;// 视频是否有音频流
    /**
     * Counts CDN switches and may grow past the CDN list length; readers reduce it modulo that
     * length.
     */
    private int mCdnIndex = 0;// 当前播放视频链接的CDNindex
    private VideoDefinition selectedDefinition;// 记录用户选择的清晰度(VideoItem中也会记录当前视频流的清晰度)
    private PlayItem audioPlayItem;// 当前播放视频的音频播放数据结构

    /**
     * Definitions the current online video offers, in server order, with Audio appended when an
     * audio URL exists. The SDK filter list may narrow and reorder it.
     */
    private List<VideoDefinition> serverDefinitionList = new ArrayList<>();

    private BehaviorSubject<Integer> subjectOfCDNCountChange;

    /**
     * Decoding data stored per source URL by setXorSourceData and read by getXorSourceData;
     * release does not clear it.
     */
    private final Map<String, PBEv2FileData> xorSourceMap = new HashMap<>();

    public VideoDataSourceHelper() {
        isOnlineVideo = false;
        runtimeVideoInfo = new RuntimeVideoInfo();
        subjectOfCDNCountChange = BehaviorSubject.create();
    }

    /**
     * 配置音频播放链接，保存至playItem.audio
     *
     * @param audioUrl url
     */
    private void makeAudioPlayItem(String audioUrl) {
        // Builds a one-entry CDN list whose url and enc_url both hold the audio URL, with zero
        // size and dimensions. It links this into videoItem.playInfo.audio so the Audio case of
        // getPlayInfoByDefinition finds it; videoItem and its playInfo must already be set.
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
        audioPlayItem.size = 0L;

        videoItem.playInfo.audio = audioPlayItem;
    }

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        this.preferredDefinitions = preferredDefinitions;
    }

    /**
     * 配置videoItem信息，准备播放在线视频
     */
    public void makeOnlineVideoItem() {
        // The flag and the cleared selection are set before the null check, so a call with no
        // VideoItem still switches to online mode and leaves selectedDefinition null.
        isOnlineVideo = true;
        selectedDefinition = null;
        if (videoItem == null) return;

        hasAudioUrl = !TextUtils.isEmpty(videoItem.audioUrl);
        VideoDefinition definitionDefault = VideoDefinition.from(videoItem.vodDefaultDefinition);
        serverDefinitionList.clear();
        for (VideoItem.DefinitionItem definitionItem : videoItem.definition) {
            serverDefinitionList.add(VideoDefinition.from(definitionItem.type));
        }
        if (hasAudioUrl) {
            makeAudioPlayItem(videoItem.audioUrl);
            serverDefinitionList.add(VideoDefinition.Audio);
        }
        // 过滤清晰度列表
        if (BJYPlayerSDK.filterDefinitionList != null && !BJYPlayerSDK.filterDefinitionList.isEmpty()) {
            // When at least one filter entry is offered by the server, the list is rebuilt in
            // filter-list order with only shared entries. Example: server [SD, _720P, Audio] with
            // filter [_1080P, _720P, SD] becomes [_720P, SD]. If nothing matches, the server list
            // is kept whole.
            boolean matched = false;
            VideoDefinition defaultSelectedDefinition = null;
            for (VideoDefinition def : BJYPlayerSDK.filterDefinitionList) {
                if (serverDefinitionList.contains(def)) {
                    defaultSelectedDefinition = def;
                    matched = true;
                    break;
                }
            }
            if (matched) {
                List<VideoDefinition> filterList = new ArrayList<>();
                for (VideoDefinition def : BJYPlayerSDK.filterDefinitionList) {
                    if (serverDefinitionList.contains(def)) {
                        filterList.add(def);
                    }
                }
                serverDefinitionList.clear();
                serverDefinitionList.addAll(filterList);
            }

        }
        // A preference beats the server default: preferred [SHD, SD] against list [_720P, SD]
        // selects SD, while preferred [SHD] alone falls back to the server default.
        if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
            // 已选择清晰度
            for (VideoDefinition def : preferredDefinitions) {
                if (serverDefinitionList.contains(def)) {
                    selectedDefinition = def;
                    break;
                }
            }
            if (selectedDefinition == null) {
                selectedDefinition = definitionDefault;
            }
        } else {
            selectedDefinition = definitionDefault;
        }
        // Last fallback: a choice missing from a non-empty list is replaced by the first entry, so
        // list [_720P, SD] with default _1080P gives _720P.
        if (!serverDefinitionList.isEmpty() && !serverDefinitionList.contains(selectedDefinition)) {
            // 默认清晰度为空, 或者优先选择的清晰度为空
            // 最终毫无疑问选择列表中第一个清晰度
            selectedDefinition = serverDefinitionList.get(0);
        }
        // 执行到此处, 默认最终选择的清晰度肯定存在于列表中 否则为空
        playItem = getPlayInfoByDefinition(videoItem, selectedDefinition);
        runtimeVideoInfo.setVideoId(videoItem.videoId);
        runtimeVideoInfo.setDefinition(selectedDefinition);
        // mixedDuration wins when nonzero; otherwise the plain duration is used, and either long
        // value is cast to int.
        runtimeVideoInfo.setDuration((int) (videoItem.mixedDuration == 0 ? videoItem.duration : videoItem.mixedDuration));
        runtimeVideoInfo.setDefinitions(serverDefinitionList);
        runtimeVideoInfo.setVideoTitle(videoItem.videoInfo.title);
        runtimeVideoInfo.setSubtitleItemList(videoItem.subtitleItems);
    }

    /**
     * Sets only the id and the online flag; it does not build playItem, so getVideoUri gives null
     * until an online item has been made.
     */
    public void setRuntimeVideoId(long videoId) {
        isOnlineVideo = true;
        runtimeVideoInfo.setVideoId(videoId);
    }

    /**
     * 获取视频播放链接
     *
     * @return 视频播放URL
     */
    public String getVideoUri() {
        String videoUri = null;
        if (isOnlineVideo) {
            // The modulo keeps the index in range after switchCDN has stepped past the end: with 3
            // CDNs and mCdnIndex 4, entry 1 is used.
            videoUri = playItem == null ?
                    null : playItem.cdnList[mCdnIndex % playItem.cdnList.length].url;
        } else if (runtimeVideoInfo != null) {
            videoUri = runtimeVideoInfo.getPath();
        }
        return videoUri;
    }

    /**
     * 获取视频cdnName
     *
     * @return name of CDN
     */
    public String getVideoCDN() {
        // Uses the same wrapped index as getVideoUri; local files have no CDN name.
        if (isOnlineVideo) {
            return playItem == null ?
                    null : playItem.cdnList[mCdnIndex % playItem.cdnList.length].cdn;
        } else
            return null;
    }

    public PlayItem getPlayItem() {
        return playItem;
    }

    public void makeLocalVideoItem(DownloadModel downloadModel) {
    }

    /**
     * 配置videoItem信息
     */
    public VideoItem makeVideoItem(DownloadModel downloadModel) {
        // The path joins the download folder and target file name with the platform separator. The
        // rebuilt VideoItem gets a fixed report interval of 120 plus the ids, keys and configs
        // saved with the download.
        isOnlineVideo = false;
        runtimeVideoInfo.setVideoTitle(downloadModel.videoName);
        runtimeVideoInfo.setVideoId(downloadModel.videoId);
        runtimeVideoInfo.setPath(downloadModel.targetFolder + File.separator + downloadModel.targetName);
        runtimeVideoInfo.setDefinition(downloadModel.definition);
        runtimeVideoInfo.setDuration((int) downloadModel.videoDuration);
        runtimeVideoInfo.setSubtitleItemList(downloadModel.subtitleItems);
        videoItem = new VideoItem();
        videoItem.reportInterval = 120;
        videoItem.videoInfo = new SectionItem();
        videoItem.videoInfo.partnerId = downloadModel.partnerId;
        videoItem.videoId = downloadModel.videoId;
        videoItem.duration = downloadModel.videoDuration;
        videoItem.guid = downloadModel.guid;
        videoItem.subtitleItems = downloadModel.subtitleItems;
        videoItem.horseLamp = downloadModel.horseLamp;
        videoItem.partnerConfig = downloadModel.partnerConfig;
        videoItem.roomId = downloadModel.roomId;
        videoItem.sessionId = downloadModel.sessionId;
        videoItem.customVideoReportInterval = downloadModel.customVideoReportInterval;
        videoItem.customVideoReportUrl = downloadModel.customVideoReportUrl;
        videoItem.ek = downloadModel.ek;
        videoItem.check = downloadModel.check;
        videoItem.pt = downloadModel.pt;
        videoItem.pv = downloadModel.pv;

        return videoItem;
    }

    /**
     * Returns whether untried CDNs remain: with 3 CDNs, three calls from index 0 give true, true,
     * then false. The index keeps growing and getVideoUri wraps it back to the start.
     */
    public boolean switchCDN() {
        if (playItem == null) return false;
        mCdnIndex++;
        return mCdnIndex < playItem.cdnList.length;
    }

    public boolean switchCDN(int index) {
        if (playItem == null) return false;
        // The index is reduced modulo the list length, so 5 with 3 CDNs selects entry 2, and the
        // result is true whenever playItem exists.
        mCdnIndex = index % playItem.cdnList.length;
        return mCdnIndex < playItem.cdnList.length;
    }

    public int getCdnIndex() {
        return mCdnIndex;
    }

    /**
     * A BehaviorSubject replays its latest value to each new subscriber.
     */
    public BehaviorSubject<Integer> getObservableOfCDNCountChange() {
        return subjectOfCDNCountChange;
    }

    public VideoDefinition getSelectedDefinition() {
        return selectedDefinition;
    }

    public boolean hasDefinition(VideoDefinition definition) {
        return serverDefinitionList.contains(definition);
    }

    /**
     * Resets the CDN index so the new definition starts from its first CDN. The definition is not
     * checked against serverDefinitionList, so playItem becomes null if that stream is absent;
     * hasDefinition can be asked first.
     */
    public void changeSelectedDefinition(VideoDefinition definition) {// 数据源处理手动切换清晰度
        selectedDefinition = definition;
        mCdnIndex = 0;
        playItem = getPlayInfoByDefinition(videoItem, selectedDefinition);
        runtimeVideoInfo.setDefinition(selectedDefinition);

    }

    public RuntimeVideoInfo getRuntimeVideoInfo() {
        return runtimeVideoInfo;
    }

    /**
     * 根据清晰度获取播放信息
     *
     * @param videoItem   在线视频对象
     * @param definition  清晰度
     * @return 根据清晰度返回cdn信息或返回null
     */
    public PlayItem getPlayInfoByDefinition(VideoItem videoItem, VideoDefinition definition) {
        PlayItem playItem;
        // SD maps to the low stream, and every definition without its own case falls to high; a
        // stream field left unset yields null.
        switch (definition) {
            case SHD:
                playItem = videoItem.playInfo.superHD;
                break;
            case _1080P:
                playItem = videoItem.playInfo._1080p;
                break;
            case _720P:
                playItem = videoItem.playInfo._720p;
                break;
            case SD:
                playItem = videoItem.playInfo.low;
                break;
            case Audio:
                playItem = videoItem.playInfo.audio;
                break;
            default:
                playItem = videoItem.playInfo.high;
        }
        return playItem;
    }

    public VideoItem.WaterMark getWatermark() {
        if (videoItem == null) return null;
        //视频有水印且SDK配置了水印时，优先使用SDK配置的水印
        return videoItem.waterMark != null && BJYPlayerSDK.waterMark != null ? BJYPlayerSDK.waterMark : videoItem.waterMark;
    }

    /**
     * A later call with the same URL replaces the earlier data.
     */
    public void setXorSourceData(String url, PBEv2FileData data) {
        xorSourceMap.put(url, data);
    }

    @Nullable
    public PBEv2FileData getXorSourceData(String uri) {
        return xorSourceMap.get(uri);
    }

    public void release() {
        // Afterwards getVideoUri returns null in either mode: playItem is cleared for online
        // playback and runtimeVideoInfo for local.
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
        if (videoItem == null) {
            return false;
        }
        // Needs both the online flag and the partner config flag; local items copy partnerConfig
        // from the download but never pass the online check.
        return isOnlineVideo() && videoItem.partnerConfig.enableVideoComment;
    }
}
