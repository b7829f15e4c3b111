/*
 * Holds one outline entry for a playback document. It keeps the page and text inherited from
 * RoomOutlineTextBean, plus document id, name, type, page URL, a selection flag and the playback
 * offset in both seconds and milliseconds. The four-argument constructor builds an entry from a
 * text bean and a DocSignal and derives both offsets; the other members are plain accessors.
 */
package com.baijiayun.playback.bean.roomOutline;

import com.baijiayun.videoplayer.DocSignal;

import java.io.Serializable;

public class RoomOutlineBean extends RoomOutlineTextBean implements Serializable {
    private String docId;
    private String docName;
    private int type;
    private int offsetTimeStampMs;
    private int offsetTimeStamp;
    private String pageUrl;
    private boolean isSelected = false;


    public RoomOutlineBean(String docId, int type) {
        this.docId = docId;
        this.type = type;
    }

    public RoomOutlineBean(String docId, int type, RoomOutlineTextBean bean, DocSignal docSignal) {
        this.docId = docId;
        this.type = type;
        setPage(bean.getPage());
        setText(bean.getText());
        // A negative signal offset is clamped to 0, so offsetTimeStamp is never negative after
        // this constructor.
        offsetTimeStamp = Math.max(docSignal.offsetTimestamp, 0);
        // A positive millisecond value from the signal wins; otherwise milliseconds are derived
        // from seconds. For example, offsetTimestampMs 0 and offsetTimestamp 12 give 12000. If
        // both are 0 or negative, both offsets end up 0.
        if (docSignal.offsetTimestampMs > 0) {
            offsetTimeStampMs = docSignal.offsetTimestampMs;
        } else {
            offsetTimeStampMs = offsetTimeStamp * 1000;
        }
    }

    /**
     * The page and text overrides only delegate to the superclass and add no behaviour.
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

    public void setPageUrl(String url) {
        this.pageUrl = url;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * isSelected, page and text are left out of this string.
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
