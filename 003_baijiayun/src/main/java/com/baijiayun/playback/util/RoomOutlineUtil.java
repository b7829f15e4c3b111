/*
 * Links room outline data to playback documents and pages. findFromList looks up the outline text
 * for one document page and falls back to a generated page label. sortRoomOutlineList orders
 * outline groups by the time offset of their matching document. initRoomOutline fills one outline
 * entry's document name and page URL from the document list. The helpers are static and keep no
 * state, so they can be called in any order.
 */
package com.baijiayun.playback.util;

import android.text.TextUtils;

import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineTextBean;
import com.baijiayun.videoplayer.DocOffset;
import com.baijiayun.videoplayer.DocumentListModel;

import java.util.Collections;
import java.util.List;

public class RoomOutlineUtil {
    /**
     * Groups are scanned in list order, and the first item with a matching docId and page is
     * returned. TextUtils.equals treats two nulls as equal, so a null docId matches groups whose
     * docId is null.
     */
    public static RoomOutlineTextBean findFromList(List<RoomOutlineListBean.RoomOutlineData> data, String docId, int page) {
        for (RoomOutlineListBean.RoomOutlineData roomOutline : data) {
            if (TextUtils.equals(roomOutline.getDocId(), docId) && roomOutline.getRoomOutlineList() != null) {
                for (RoomOutlineTextBean item : roomOutline.getRoomOutlineList()) {
                    if (item.getPage() == page) {
                        return item;
                    }
                }
            }
        }
        // When nothing matches, the result is a new bean that is not added to data. Its text is a
        // one-based page label, so page 0 shows 1.
        RoomOutlineTextBean roomOutlineTextBean = new RoomOutlineTextBean();
        roomOutlineTextBean.setPage(page);
        roomOutlineTextBean.setText("第" + (page + 1) + "页");
        return roomOutlineTextBean;
    }

    public static void sortRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> data, List<DocOffset> docOffsets) {
        for (RoomOutlineListBean.RoomOutlineData item : data) {
            String docId = item.getDocId();
            // Only a matching offset above zero is copied. A non-positive match is skipped, so a
            // later DocOffset with the same docId can still supply the value, and groups with no
            // positive match keep their old offset.
            for (DocOffset docOffset : docOffsets) {
                if (TextUtils.equals(docId, docOffset.getDocId())) {
                    int offsetTimeStampMs = docOffset.offsetTimeStampMs;
                    if (offsetTimeStampMs <= 0) {
                        continue;
                    }
                    item.setOffsetTimeStampMs(offsetTimeStampMs);
                    break;
                }
            }
        }
        // Sorts ascending by offset, for example 5000, 0, 2000 becomes 0, 2000, 5000.
        // Collections.sort is stable, so groups with equal offsets keep their order.
        Collections.sort(data, (o1, o2) -> o1.getOffsetTimeStampMs() - o2.getOffsetTimeStampMs());
    }

    public static RoomOutlineBean initRoomOutline(RoomOutlineBean roomOutlineBean, List<DocumentListModel.Document> docList) {
        // Mutates and returns the same bean. Doc id "0" gets the fixed whiteboard name, and
        // docList is not read.
        if ("0".equals(roomOutlineBean.getDocId())) {
            roomOutlineBean.setDocName("白板");
        } else {
            for (DocumentListModel.Document doc : docList) {
                if (TextUtils.equals(doc.docId, roomOutlineBean.getDocId())) {
                    roomOutlineBean.setDocName(doc.docName);
                    // For type 0 the first matching document sets only the name. For other types,
                    // scanning continues past animated or wrong-page matches, so without a page
                    // match the name comes from the last matching document.
                    if (roomOutlineBean.getType() == 0) {
                        break;
                    }
                    if (!doc.isAnimPpt) {
                        if (doc.page == roomOutlineBean.getPage()) {
                            roomOutlineBean.setPageUrl(doc.pageUrl);
                            break;
                        }
                    }
                }
            }
        }
        return roomOutlineBean;
    }
}
