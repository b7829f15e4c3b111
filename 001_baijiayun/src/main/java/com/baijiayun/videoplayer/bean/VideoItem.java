/*
 * Describes one playable video as Gson reads it: stream URLs per quality in PlayInfo, a definition
 * list, subtitles, audio, watermark, opening and closing ads, intro and outro clips, partner
 * settings, key frames and reporting settings. Fields without @SerializedName, such as guid,
 * duration and the mixed values, are matched to JSON keys with the same Java name. The nested
 * static classes are plain holders for nested JSON objects and carry no logic.
 */
package com.baijiayun.videoplayer.bean;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.playback.bean.models.LPKeyFrameModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoItem {
    @SerializedName(value = "video_id")
    public long videoId;
    public String guid;
    public long duration;
    public String url;
    public long mixedId;
    public long mixedDuration;
    public long mixedStartTime;
    public long mixedEndTime;
    public long roomId;
    public long sessionId;

    @SerializedName("play_info")
    public PlayInfo playInfo;

    @SerializedName(value = "video_info")
    public SectionItem videoInfo;
    @SerializedName(value = "section_list")
    public SectionItem[] sectionList;
    @SerializedName(value = "report_interval")
    public int reportInterval;
    public List<DefinitionItem> definition;

    @SerializedName(value = "subtitles")
    public List<SubtitleItem> subtitleItems;

    // audio
    @SerializedName(value = "audio_url")
    public String audioUrl;
    @SerializedName(value = "audio_size")
    public long audioSize;

    @SerializedName(value = "video_watermark")
    public WaterMark waterMark;
    public AdInfo ad;

    @SerializedName(value = "start_video")
    public String startVideo;
    @SerializedName(value = "end_video")
    public String endVideo;

    @SerializedName(value = "init_pic")
    public String initPicture;
    @SerializedName(value = "logo_url")
    public String logoUrl;

    /**
     * Gson fills this as-is and this class never calls mergeConfig on it, so Android overrides are
     * not applied to its lookups here.
     */
    @SerializedName(value = "partner_config")
    public PartnerConfig partnerConfig;

    /**
     * Separate from PartnerConfig.horseLamp; both can appear in one response and each is filled
     * from its own JSON object.
     */
    @SerializedName(value = "live_hourse_lamp")
    public LPHorseLamp horseLamp;
    @SerializedName(value = "tripartite_screen")
    public TripartiteScreen tripartiteScreen;

    @SerializedName(value = "key_frame_desc_list")
    public List<LPKeyFrameModel> keyFrameModelList;

    public String pt;
    @SerializedName(value = "audio_mode_cover")
    public String audioModeCover;
    @SerializedName(value = "vod_default_definition")
    public String vodDefaultDefinition;
    @SerializedName(value = "playback_default_definition")
    public String playbackDefDefinition;


    @SerializedName(value = "custom_video_report_url")
    public String customVideoReportUrl;
    @SerializedName(value = "custom_video_report_interval")
    public int customVideoReportInterval;

    /**
     * The annotation still applies to playbackId below despite the comment in between, so the JSON
     * key playback_id fills it.
     */
    @SerializedName(value = "playback_id")
    //回放的id
    public long playbackId;
    public String ek;
    public String check;
    public int v;
    public int pv;


    public static class PlayInfo {
        public PlayItem audio;
        public PlayItem low; //普清流
        public PlayItem high;
        public PlayItem superHD; //超清流
        /**
         * A Java field name cannot start with a digit, so the 720p and 1080p keys are mapped to
         * underscore-prefixed fields.
         */
        @SerializedName("720p")
        public PlayItem _720p; //720p
        @SerializedName("1080p")
        public PlayItem _1080p; //1080p

    }

    public static class DefinitionItem {
        public String name;
        public String type;
    }

    public static class WaterMark {
        public String url;
        @SerializedName(value = "pos")
        public LPConstants.LPPosition pos;
    }

    public static class AdInfo {
        public AdItemInfo[] start;
        public AdItemInfo[] end;
    }

    public static class AdItemInfo {
        public String description;
        @SerializedName(value = "click_jump_url")
        public String jumpUrl;
        @SerializedName(value = "img_url")
        public String imageUrl;
        public int duration;
        public int width;
        public int height;
        @SerializedName(value = "ad_type")
        public int adType;// 1:广告 2:背投
        @SerializedName(value = "ad_id")
        public long adId;
        @SerializedName(value = "skip_ad")
        public int skipAd;
        @SerializedName(value = "show_timer")
        public int showTimer; //是否显示倒计时 0:不显示 1:显示
        @SerializedName(value = "skip_ad_seconds")
        public int skipAdSeconds; // 广告倒计时
    }
}
