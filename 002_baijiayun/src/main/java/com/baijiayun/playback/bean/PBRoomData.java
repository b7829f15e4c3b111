/*
 * Holds the room info returned for playback and used for downloads, extending VideoItem with
 * signal file addresses, a packaged signal archive, per-user video data, record types and
 * whiteboard details. Gson fills the annotated fields from the server's snake_case keys and fields
 * without SerializedName by their own names. The nested classes describe a single signal file URL,
 * the signal package with size and MD5, and each user's video with its definitions and audio
 * track.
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
    @SerializedName("signal")
    public PBSignal signal;
    @SerializedName("package_signal")
    public PackageSignal packageSignal;
    @SerializedName("record_type")
    public int recordType;
    @Expose
    public DownloadModel videoDownloadModel;
    @SerializedName("template")
    public LPConstants.TemplateType templateName;
    public int version;
    @SerializedName("user_video")
    public HashMap<String, UserVideo> userVideoMap;
    public boolean isSignalLoadSuccess;
    @SerializedName("small_course_record_type")
    public int smallCourseRecordType;
    //白板返回多缩略图的页数
    @SerializedName("playback_1v1_blackboard_pages")
    public int live1v1BlackboardPages;
    @SerializedName("whiteboard_url")
    public String whiteboardUrl;

    // 下载相关
    public HashMap<String, String> pptFiles;
    @SerializedName("is_video_main")
    public int isVideoMain;
    @SerializedName("invalid_ts")
    public long invalidTs;


    public static class PBSignal {
        /**
         * Each signal entry pairs a file name and request URL, and it can also carry a downloaded
         * local copy.
         */
        public FileUrl command;// 命令列表
        public FileUrl chatFileInfo;
        /**
         * Chat data is an array of files, whereas every other signal is a single file.
         */
        public FileUrl[] chat; // 聊天数据
        public FileUrl all;
        public FileUrl expression;
        public FileUrl expressionDir;
        public FileUrl user;
    }

    public static class FileUrl {
        public String name;//文件的实际名称
        public String url;//请求文件的地址
        /**
         * A java.io.File, so it is filled in locally once the file has been downloaded.
         */
        public File localFile; // 下载到本地的文件
    }

    public static class PackageSignal {

        @SerializedName("package_url")
        public String packageUrl;

        @SerializedName("package_size")
        public long packageSize;

        @SerializedName("package_md5")
        public String packageMD5;
    }

    public static class UserVideo {
        @SerializedName("video_id")
        public long videoId;
        @SerializedName("init_pic")
        public String initPicture;
        @SerializedName("vod_default_definition")
        public String vodDefaultDefinition;
        @SerializedName("playback_default_definition")
        public String playbackDefDefinition;
        @SerializedName("play_info")
        public PlayInfo playInfo;
        public List<DefinitionItem> definition;
        public long duration;
        public String format;
        @SerializedName("audio_url")
        public String audioUrl;
        @SerializedName("audio_size")
        public long audioSize;
    }
}
