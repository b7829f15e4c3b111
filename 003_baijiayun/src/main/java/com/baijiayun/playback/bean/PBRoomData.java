/*
 * Holds playback room data that Gson maps from JSON on top of VideoItem. It carries signal file
 * URLs, an optional packaged signal download, per-user video info keyed by string, and layout and
 * template settings. The remaining fields are filled in at runtime, such as whether signals loaded
 * and a download model for the video. Fields without @SerializedName are matched by their Java
 * names.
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
     * Per-kind signal file locations, read from the "signal" object.
     */
    @SerializedName("signal")
    public PBSignal signal;

    /**
     * Describes one packaged signal file by URL, size and MD5, as an alternative to the separate
     * files in signal.
     */
    @SerializedName("package_signal")
    public PackageSignal packageSignal;

    @SerializedName("user_video")
    public HashMap<String, UserVideo> userVideoMap;

    public HashMap<String, String> pptFiles;

    @SerializedName("template")
    public LPConstants.TemplateType templateName;

    @SerializedName("record_type")
    public int recordType;

    @SerializedName("playback_1v1_blackboard_pages")
    public int live1v1BlackboardPages;

    @SerializedName("whiteboard_url")
    public String whiteboardUrl;

    @SerializedName("is_video_main")
    public int isVideoMain;

    @SerializedName("small_course_record_type")
    public int smallCourseRecordType;

    /**
     * Not annotated, so Gson matches the key "isSignalLoadSuccess" if present; otherwise it stays
     * false.
     */
    public boolean isSignalLoadSuccess;

    public int version;

    @Expose
    public DownloadModel videoDownloadModel;

    /**
     * Its keys are the Java field names; chat is the one entry that holds several files, as an
     * array.
     */
    public static class PBSignal {
        public FileUrl all;

        public FileUrl[] chat;

        public FileUrl chatFileInfo;

        public FileUrl user;

        public FileUrl command;

        public FileUrl expression;

        public FileUrl expressionDir;
    }

    /**
     * Pairs a remote url and name with a localFile slot; localFile has no JSON key mapping of its
     * own beyond its field name.
     */
    public static class FileUrl {
        public String url;

        public String name;

        public File localFile;
    }

    public static class PackageSignal {
        @SerializedName("package_md5")
        public String packageMD5;
        @SerializedName("package_size")
        public long packageSize;
        @SerializedName("package_url")
        public String packageUrl;
    }

    /**
     * Video entry for one key of userVideoMap: definitions, play info, separate default
     * definitions for playback and vod, and duration.
     */
    public static class UserVideo {

        public List<VideoItem.DefinitionItem> definition;

        @SerializedName("play_info")
        public VideoItem.PlayInfo playInfo;

        @SerializedName("playback_default_definition")
        public String playbackDefDefinition;
        @SerializedName("vod_default_definition")
        public String vodDefaultDefinition;

        @SerializedName("video_id")
        public long videoId;

        @SerializedName("init_pic")
        public String initPicture;

        public String format;

        public long duration;

        /**
         * Audio size and URL are separate fields, so they can be present even when format or
         * definitions are absent.
         */
        @SerializedName("audio_size")
        public long audioSize;

        @SerializedName("audio_url")
        public String audioUrl;
    }
}
