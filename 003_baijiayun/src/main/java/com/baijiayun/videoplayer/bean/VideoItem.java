/*
 * Gson model of a video's play response, with nested types for per-definition stream sources, ads
 * and the watermark. Alongside them it carries the title and section list, subtitles, partner
 * config and key frames. Fields without SerializedName map to JSON keys of the same spelling.
 * Objects missing from the JSON stay null, so readers check playInfo, ad, waterMark and similar
 * fields before use.
 */
package com.baijiayun.videoplayer.bean;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPHorseLamp;
import com.baijiayun.playback.bean.models.LPKeyFrameModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoItem {
    @SerializedName("video_id")
    public long videoId;
    @SerializedName("play_info") //播放信息
    public PlayInfo playInfo;
    @SerializedName("init_pic")
    public String initPicture;

    //    视频信息(回放，点播视频标题)
    @SerializedName("video_info")
    public SectionItem videoInfo;
    //    所有视频标题列表
    @SerializedName("section_list")
    public SectionItem[] sectionList;

    public long duration;

    @SerializedName("report_interval")
    public int reportInterval;
    /**
     * A list of type and name pairs describing the available definitions, unlike the single
     * definition string in PlayItem.
     */
    public List<DefinitionItem> definition;
    @SerializedName("video_watermark")
    public WaterMark waterMark;
    @SerializedName("logo_url")
    public String logoUrl;
    @SerializedName("start_video")
    public String startVideo;
    @SerializedName("end_video")
    public String endVideo;
    public String guid;
    @SerializedName("vod_default_definition")
    public String vodDefaultDefinition;
    @SerializedName("playback_default_definition")
    public String playbackDefDefinition;
    public AdInfo ad;
    @SerializedName("audio_size")
    public long audioSize;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("url") //播放url
    public String url;
    @SerializedName("subtitles") //字幕信息
    public List<SubtitleItem> subtitleItems;
    //    混流相关字段
    public long mixedId;
    public long mixedEndTime;
    public long mixedDuration;
    public long mixedStartTime;
    @SerializedName("partner_config")
    public PartnerConfig partnerConfig;
    @SerializedName("live_hourse_lamp")
    public LPHorseLamp horseLamp;
    @SerializedName("tripartite_screen")
    public TripartiteScreen tripartiteScreen;
    @SerializedName("key_frame_desc_list")
    public List<LPKeyFrameModel> keyFrameModelList;
    /**
     * Gson maps pos onto the LPPosition enum by name; a value that matches no constant leaves pos
     * null.
     */
    public static class WaterMark {
        @SerializedName("pos")
        public LPConstants.LPPosition pos;
        public String url;
    }

    /**
     * One PlayItem per definition, each null when absent. The keys 720p and 1080p need
     * SerializedName because a Java field name can't start with a digit.
     */
    public static class PlayInfo {
        public PlayItem audio;
        public PlayItem low;
        public PlayItem high;
        public PlayItem superHD;
        @SerializedName("720p")
        public PlayItem _720p;
        @SerializedName("1080p")
        public PlayItem _1080p;
    }

    public static class DefinitionItem {
        public String type;
        public String name;
    }

    /**
     * Ads to show before and after the video; either array is null when the JSON omits it.
     */
    public static class AdInfo {
        public AdItemInfo[] start;
        public AdItemInfo[] end;
    }

    public static class AdItemInfo {
        @SerializedName("ad_type")
        public int adType;
        @SerializedName("img_url")
        public String imageUrl;
        @SerializedName("click_jump_url")
        public String jumpUrl;
        @SerializedName("show_timer")
        public int showTimer;
        public int duration;
        //        是否可以跳过广告
        @SerializedName("skip_ad")
        public int skipAd;
        @SerializedName("skip_ad_seconds")
        public int skipAdSeconds;
        @SerializedName("ad_id")
        public long adId;
        public String description;
        public int width;
        public int height;

    }
}
