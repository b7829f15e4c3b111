/*
 * Describes a playback room as Gson maps it from JSON, extending VideoItem with per-user video
 * entries, signal file locations, a signal package descriptor, template and whiteboard settings.
 * Each @SerializedName gives the JSON key for a field. Fields without one, such as pptFiles,
 * isSignalLoadSuccess and version, map under their Java names. The nested UserVideo, PBSignal,
 * PackageSignal and FileUrl classes hold the nested JSON objects.
 */
package com.baijiayun.playback.bean;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PBRoomData extends VideoItem {

    /**
     * Keyed by the string keys of the "user_video" JSON object, one UserVideo per key.
     */
    @SerializedName("user_video")
    public HashMap<String, UserVideo> userVideoMap;

    @SerializedName("record_type")
    public int recordType;

    @SerializedName("signal")
    public PBSignal signal;

    @SerializedName("package_signal")
    public PackageSignal packageSignal;

    public HashMap<String, String> pptFiles;

    @SerializedName("invalid_ts")
    public long invalidTs;

    @Expose
    public DownloadModel videoDownloadModel;

    public boolean isSignalLoadSuccess;

    /**
     * Gson converts the "template" string to the TemplateType enum constant; a value matching no
     * constant leaves this null.
     */
    @SerializedName("template")
    public LPConstants.TemplateType templateName;

    public int version;

    // 小班课 record_type
    @SerializedName("small_course_record_type")
    public int smallCourseRecordType;

    // 一对一白板页数
    @SerializedName("playback_1v1_blackboard_pages")
    public int live1v1BlackboardPages;

    @SerializedName("whiteboard_url")
    public String whiteboardUrl;

    /**
     * Kept as an int from "is_video_main" rather than a boolean, so callers compare the number
     * themselves.
     */
    @SerializedName("is_video_main")
    public int isVideoMain;

    public static class UserVideo {
        public List<DefinitionItem> definition;
        public long duration;
        @SerializedName("init_pic")
        public String initPicture;
        @SerializedName("vod_default_definition")
        public String vodDefaultDefinition;
        @SerializedName("playback_default_definition")
        public String playbackDefDefinition;
        @SerializedName("play_info")
        public PlayInfo playInfo;
        public String format;
        @SerializedName("audio_url")
        public String audioUrl;
        @SerializedName("audio_size")
        public long audioSize;
        // 视频id
        @SerializedName("video_id")
        public long videoId;
    }

    /**
     * Each member is one FileUrl except chat, which is an array of FileUrl entries.
     */
    public static class PBSignal {
        public FileUrl all;
        public FileUrl expression;
        public FileUrl expressionDir;
        public FileUrl user;
        public FileUrl chatFileInfo;
        public FileUrl[] chat;
        public FileUrl command;
        public FileUrl virtualChatArt;
    }

    public static class PackageSignal {
        @SerializedName("package_url")
        public String packageUrl;
        @SerializedName("package_md5")
        public String packageMD5;
        @SerializedName("package_size")
        public long packageSize;
    }

    /**
     * The url and name come from JSON under their Java names; localFile is a java.io.File field.
     */
    public static class FileUrl {
        public String url;
        public String name;
        public File localFile;
    }

}
