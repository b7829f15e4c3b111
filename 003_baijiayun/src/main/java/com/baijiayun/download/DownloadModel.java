/*
 * Holds the state of one downloadable file (video, audio or signal) and is serialized both by Java
 * and by Gson, with some fields renamed for JSON. Models of one download are linked through
 * nextModel, and the task walks that chain in order. Identity comes from videoId, fileType,
 * roomId, sessionId and version, so two model objects for the same file compare equal.
 */
package com.baijiayun.download;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.playback.bean.models.LPKeyFrameModel;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class DownloadModel implements Serializable {

    public long videoId;

    public long sessionId;

    /**
     * Starts at -1 and takes part in equals and hashCode, so a model whose version was never set
     * only matches another unset one.
     */
    public int version = -1;

    public long roomId;

    public String url;

    public VideoDefinition definition;

    public long videoDuration;

    public FileType fileType;

    public String targetName;

    /**
     * Each new model starts as New; the task moves it through Downloading, Pause and Finish.
     */
    public TaskStatus status = TaskStatus.New;

    public String targetFolder;

    public long totalLength;

    public long downloadLength;

    public long speed;

    public Serializable data;

    public String coverUrl;

    public boolean isEncrypt;

    public String videoToken;

    public String extraInfo;

    public PartnerConfig partnerConfig;

    @SerializedName("template")
    public LPConstants.TemplateType templateName;

    public int isVideoMain;

    /**
     * 视频名称
     */
    public String videoName;

    public int recordType;

    public int smallCourseRecordType;

    public int live1v1BlackboardPages;

    public List<SubtitleItem> subtitleItems;

    public PlayItem playItem;

    /**
     * Transient, so neither Java serialization nor Gson's default settings write it; it holds the
     * fallback CDN URLs only in memory.
     */
    public transient LinkedList<String> availableCDN = new LinkedList<>();

    public String whiteboardUrl;

    public long partnerId;

    @SerializedName("key_frame_desc_list")
    public List<LPKeyFrameModel> keyFrameModelList;

    public String guid;

    /**
     * Next file of the same download, or null at the end of the chain.
     */
    public DownloadModel nextModel;

    public DownloadModel() {

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownloadModel) {
            DownloadModel model = (DownloadModel) obj;
            // fileType is compared here but is not part of hashCode; objects that are equal still
            // get equal hashes.
            return videoId == model.videoId && fileType == model.fileType && roomId == model.roomId && sessionId == model.sessionId&&version==model.version;
        }
        return false;
    }

    /**
     * Joins videoId with the numeric file type, for example videoId 42 and type 2 give "422";
     * fileType must not be null.
     */
    public String getKey() {
        return String.valueOf(videoId) + fileType.getType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(videoId, sessionId,roomId,version);
    }

    @Override
    public String toString() {
        // Prints nextModel too, so the output covers the whole rest of the chain.
        return "DownloadModel{" + "videoId=" + videoId + ", sessionId=" + sessionId + ", version=" + version + ", roomId=" + roomId + ", url='" + url + '\'' + ", definition=" + definition + ", videoDuration=" + videoDuration + ", fileType=" + fileType + ", targetName='" + targetName + '\'' + ", status=" + status + ", targetFolder='" + targetFolder + '\'' + ", totalLength=" + totalLength + ", downloadLength=" + downloadLength + ", speed=" + speed + ", data=" + data + ", coverUrl=" + coverUrl + '\'' + ", isEncrypt=" + isEncrypt + ", videoToken='" + videoToken + '\'' + ", extraInfo='" + extraInfo + '\'' + ", nextModel=" + nextModel + '}';
    }
}
