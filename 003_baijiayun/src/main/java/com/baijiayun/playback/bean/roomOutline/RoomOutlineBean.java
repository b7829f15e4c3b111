/*
 * One outline entry for a room document: doc id and name, a type, a selection flag, second and
 * millisecond offsets and a page url, with page and text kept by RoomOutlineTextBean. The
 * four-argument constructor copies page and text from an existing RoomOutlineTextBean and takes
 * both offsets from a timing object, clamped at zero. Every other field is filled by plain
 * setters, and the class is Serializable.
 */
package com.baijiayun.playback.bean.roomOutline;

import com.baijiayun.videoplayer.k;

import java.io.Serializable;

/**
 * 直播间大纲数据
 */
public class RoomOutlineBean extends RoomOutlineTextBean implements Serializable {

    /**
     * 文档 id
     */
    private String docId;
    /**
     * 文档的名称
     */
    private String docName;

    /**
     * 类型
     */
    private int type;
    /**
     * Starts false; only setSelected changes it, and toString leaves it out.
     */
    private boolean isSelected = false;
    /**
     * 当前时间戳的偏移量（毫秒）
     */
    private int offsetTimeStampMs;
    /**
     * 当前时间戳的偏移量（秒）
     */
    private int offsetTimeStamp;

    /**
     * 页面地址
     */
    private String pageUrl;

    public RoomOutlineBean(String docId, int type) {
        this.docId = docId;
        this.type = type;
    }

    /**
     * bean and timeInfo must be non-null because both are dereferenced. Math.max turns a negative
     * b such as -5 into 0 for offsetTimeStamp, and treats d the same way for offsetTimeStampMs.
     */
    public RoomOutlineBean(String docId, int type, RoomOutlineTextBean bean, k timeInfo) {
        this.docId = docId;
        this.type = type;
        setPage(bean.getPage());
        setText(bean.getText());
        offsetTimeStamp = Math.max(timeInfo.b, 0);
        offsetTimeStampMs = Math.max(timeInfo.d, 0);
    }

    /**
     * These four overrides only forward to RoomOutlineTextBean, so page and text still live in the
     * superclass.
     */
    @Override
    public int getPage() {
        return super.getPage();
    }

    @Override
    public String getText() {
        return super.getText();
    }

    @Override
    public void setPage(int page) {
        super.setPage(page);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    public int getOffsetTimeStamp() {
        return offsetTimeStamp;
    }

    public int getOffsetTimeStampMs() {
        return offsetTimeStampMs;
    }

    public void setOffsetTimeStamp(int offsetTimeStamp) {
        this.offsetTimeStamp = offsetTimeStamp;
    }

    public void setOffsetTimeStampMs(int offsetTimeStampMs) {
        this.offsetTimeStampMs = offsetTimeStampMs;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocId() {
        return docId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Prints this class's own fields except isSelected; page and text from the superclass do not
     * appear.
     */
    @Override
    public String toString() {
        return "RoomOutlineBean{" +
                "docId='" + docId + '\'' +
                ", docName='" + docName + '\'' +
                ", type=" + type +
                ", offsetTimeStampMs=" + offsetTimeStampMs +
                ", offsetTimeStamp=" + offsetTimeStamp +
                ", pageUrl='" + pageUrl + '\'' +
                '}';
    }

}
