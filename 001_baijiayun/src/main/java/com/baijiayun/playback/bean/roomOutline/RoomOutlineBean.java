/*
 * Describes one outline entry for a playback document: document id, name and type, the page and
 * text kept by RoomOutlineTextBean, the entry's time offset in seconds and milliseconds, a page
 * URL and a selection flag. The four-argument constructor builds an entry from an outline text
 * bean and a DocumentSlice, copying page and text and deriving both offsets. The two-argument
 * constructor sets only id and type, leaving the offsets at 0. Plain getters and setters expose
 * every field afterwards. The page and text overrides simply forward to the superclass.
 */
package com.baijiayun.playback.bean.roomOutline;

import com.baijiayun.videoplayer.DocumentSlice;

import java.io.Serializable;

public class RoomOutlineBean extends RoomOutlineTextBean implements Serializable {
    /**
     * 文件id
     */
    private String docId;
    /**
     * 文件名称
     */
    private String docName;
    /**
     * 文件类型
     */
    private int type;
    /**
     * 当前文件对应的时间(毫秒)
     */
    private int offsetTimeStampMs;
    /**
     * Offset in seconds; the constructor never lets it go below 0.
     */
    private int offsetTimeStamp;
    /**
     * 当前文件pageurl
     */
    private String pageUrl;
    /**
     * 是否选中, 默认 false
     */
    private boolean isSelected = false;


    public RoomOutlineBean(String docId, int type) {
        this.docId = docId;
        this.type = type;
    }

    /**
     * Reads bean and slice without null checks, so both must be non-null.
     */
    public RoomOutlineBean(String docId, int type, RoomOutlineTextBean bean, DocumentSlice slice) {
        this.docId = docId;
        this.type = type;
        setPage(bean.getPage());
        setText(bean.getText());
        // A negative slice offset is clamped to 0, e.g. -3 becomes 0.
        this.offsetTimeStamp = Math.max(slice.offsetTimeStamp, 0);
        // 没有毫秒时间时由秒换算
        if (slice.offsetTimeStampMs > 0) {
            this.offsetTimeStampMs = slice.offsetTimeStampMs;
        } else {
            this.offsetTimeStampMs = offsetTimeStamp * 1000;
        }
    }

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

    /**
     * Neither constructor sets docName, so it stays null until this is called.
     */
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
     * Leaves out page, text and the selection flag.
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
