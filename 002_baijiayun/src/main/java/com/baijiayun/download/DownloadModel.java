/*
 * Holds the state of one video download task: the identity fields, what to fetch and where to put
 * it, progress counters, and playback metadata kept for offline play. equals compares videoId,
 * fileType, roomId, sessionId and version, while hashCode hashes the same fields except fileType,
 * so equal models still hash alike. getKey uses only videoId and fileType, so models that differ
 * in room, session or version share a key. Several downloads can be chained through nextModel.
 */
package com.baijiayun.download;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.videoplayer.bean.LPHorseLamp;
import com.baijiayun.playback.bean.models.LPKeyFrameModel;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.bean.PlayItem;
import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * 视频下载业务model
 */
public class DownloadModel implements Serializable {
    public long videoId;
    public long sessionId;
    public long roomId;
    /**
     * Starts at -1 until assigned, and this value takes part in equals and hashCode like any
     * other.
     */
    public int version = -1;
    public String url;
    public VideoDefinition definition;
    public long videoDuration;
    public FileType fileType;
    public String targetName;
    public String videoName;
    public TaskStatus status = TaskStatus.New;
    public String targetFolder;
    public long totalLength;
    // 目前的下载进度
    public long downloadLength;
    public long speed;

    /**
     * Must itself be Serializable so that the whole model can still be serialized.
     */
    public Serializable data;
    public boolean isEncrypt;
    public String videoToken;
    // 扩展字段
    public String extraInfo;
    // 视频封面 url
    public String coverUrl;
    public long partnerId;
    /**
     * Being transient, this list is skipped by Java serialization and comes back null after
     * deserialization, because field initializers do not run then.
     */
    public transient LinkedList<String> availableCDN = new LinkedList<>();

    public int recordType;
    public int smallCourseRecordType;
    //白板返回多缩略图的页数
    public int live1v1BlackboardPages;
    public String whiteboardUrl;
    public String guid;

    //多个视频下载，以链表的形式连在一起
    public DownloadModel nextModel;
    @SerializedName("template")
    public LPConstants.TemplateType templateName;
    public List<SubtitleItem> subtitleItems;
    @SerializedName("key_frame_desc_list")
    public List<LPKeyFrameModel> keyFrameModelList;

    public PlayItem playItem;
    public int isVideoMain;
    public long invalidTs;

    @SerializedName("live_hourse_lamp")
    public LPHorseLamp horseLamp;
    public PartnerConfig partnerConfig;

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadModel) {
            DownloadModel model = ((DownloadModel) o);
            return videoId == model.videoId && fileType == model.fileType && roomId == model.roomId && sessionId == model.sessionId && version == model.version;
        }
        return false;
    }

    public String getKey() {
        // Joins the decimal videoId directly to fileType.getType() with no separator, and throws
        // NullPointerException if fileType is null.
        return String.valueOf(videoId) + fileType.getType();
    }

    @Override
    public int hashCode() {
        // Leaving fileType out still keeps the equals/hashCode contract, because equal models
        // always agree on the four fields hashed here.
        return Objects.hash(videoId, sessionId, roomId, version);
    }

    @Override
    public String toString() {
        return "DownloadModel{" +
                "videoId=" + videoId +
                ", sessionId=" + sessionId +
                ", version=" + version +
                ", roomId=" + roomId +
                ", url='" + url + '\'' +
                ", definition=" + definition +
                ", videoDuration=" + videoDuration +
                ", fileType=" + fileType +
                ", targetName='" + targetName + '\'' +
                ", status=" + status +
                ", targetFolder='" + targetFolder + '\'' +
                ", totalLength=" + totalLength +
                ", downloadLength=" + downloadLength +
                ", speed=" + speed +
                ", data=" + data +
                ", coverUrl=" + coverUrl +
                '\'' +
                ", isEncrypt=" + isEncrypt +
                ", videoToken='" + videoToken + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", nextModel=" + nextModel +
                '}';
    }
}
