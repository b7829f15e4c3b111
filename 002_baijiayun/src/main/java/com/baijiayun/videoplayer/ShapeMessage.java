/*
 * A signal message carrying the fields shape signals are matched by: document id, page, shape id
 * and shape number. ShapeMessageBuffer sets these after construction. index has a setter but no
 * getter here.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

public class ShapeMessage extends SignalMessage {
    public String docId;
    public String shapeId;
    public int page;
    public String number;
    public int index;

    /**
     * Only passes its arguments to SignalMessage, so the shape fields stay null or zero until a
     * setter runs.
     */
    public ShapeMessage(JsonObject mJson, int mOffsetTimestamp, String messageType, int offsetTimestampMs) {
        super(mJson, mOffsetTimestamp, messageType, offsetTimestampMs);
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getDocId() {
        return docId;
    }

    public String getShapeId() {
        return shapeId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
