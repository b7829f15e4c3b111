/*
 * Room response naming a document position: doc id, page, page id, step, an optional doc and doc
 * list, second and millisecond offsets, and an optional embedded Event describing video state.
 * Equality switches on whether an Event is present. Without one, two messages must agree on
 * position plus pageId and the millisecond offset. With one, they must agree on position plus an
 * equal Event.
 */
package com.baijiayun.playback.bean.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class LPResRoomDocListModel extends LPResRoomModel {
    /**
     * Video state snapshot. equals compares all seven fields, while hashCode hashes five of them
     * and leaves out x and y; this stays consistent because equal Events always agree on those
     * five.
     */
    public static class Event {
        /**
         * 视频名称
         */
        public String name;
        /**
         * 当前时间
         */
        public long currentTime;

        /**
         * 视频的x坐标
         */
        public String x;

        /**
         * 视频的y坐标
         */
        public String y;

        /**
         * 视频是否全屏
         */
        public boolean fullScreen;

        /**
         * 视频目标id
         */
        public String videoTargetId;

        /**
         * 是否暂停视频
         */
        public boolean paused;

        public Event() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Event event = (Event) o;
            return currentTime == event.currentTime &&
                    paused == event.paused &&
                    fullScreen == event.fullScreen &&
                    TextUtils.equals(videoTargetId, event.videoTargetId) &&
                    TextUtils.equals(name, event.name) &&
                    TextUtils.equals(x, event.x) &&
                    TextUtils.equals(y, event.y);
        }

        @Override
        public int hashCode() {
            return Objects.hash(currentTime, paused, fullScreen, videoTargetId, name);
        }
    }
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;

    public int step;
    @SerializedName("doc")
    public LPDocumentModel doc;

    @SerializedName("page_id")
    public int pageId;

    @SerializedName("offset_timestamp")
    public int offsetTimestamp;
    /**
     * 当前时间戳的偏移量（毫秒）
     */
    @SerializedName("offset_timestamp_ms")
    public int offsetTimeStampMs = -1001;


    public Event event;

    /**
     * If both events are null, page, step, docId, pageId and offsetTimeStampMs must all match. If
     * both are present, page, step, docId and Event.equals decide, and pageId and the offset are
     * ignored. For example, two messages at page 3, step 0, with the same docId and equal Events
     * but pageIds 7 and 8 are equal. docList, doc and offsetTimestamp never take part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LPResRoomDocListModel that = (LPResRoomDocListModel) o;
        // 如果这两个对象都没有event,直接比较其他内容
        // 如果两个对象都包含event,比较部分内容以及event
        
        // 只有一个对象的event为null
        if (event == null && that.event != null) {
            return false;
        }
        if (event != null && that.event == null) {
            return false;
        }

        if (event == null) {
            return page == that.page &&
                    step == that.step &&
                    TextUtils.equals(docId, that.docId) &&
                    pageId == that.pageId &&
                    offsetTimeStampMs == that.offsetTimeStampMs;
        } else {
            return page == that.page &&
                    step == that.step &&
                    TextUtils.equals(docId, that.docId) &&
                    event.equals(that.event);
        }
    }

    /**
     * Hashes only fields that both branches of equals compare, so equal messages always give equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(docId, page, step, event);
    }
}
