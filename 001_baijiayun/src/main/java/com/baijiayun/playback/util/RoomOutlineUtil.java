/*
 * Matches room-outline records to documents. It looks up a page's outline text, with a generated
 * fallback, and stamps each outline with its document's start offset before sorting by it. It also
 * fills an outline's document name and page URL from the document list. Each method works on, and
 * mutates or returns, the beans it is given.
 */
package com.baijiayun.playback.util;

import android.text.TextUtils;

import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineTextBean;
import com.baijiayun.videoplayer.DocumentList;
import com.baijiayun.videoplayer.DocumentSlice;

import java.util.Collections;
import java.util.List;

public class RoomOutlineUtil {

    /**
     * Searches every entry whose docId matches and whose list is non-null, and returns the first
     * bean on the same page. With no match it builds a new bean labelled "第N页", where N is page +
     * 1, so page 0 gives "第1页".
     */
    public static RoomOutlineTextBean findFromList(List<RoomOutlineListBean.RoomOutlineData> docRoomOutlineList, String docId, int page) {
        for (RoomOutlineListBean.RoomOutlineData roomOutlineData : docRoomOutlineList) {
            if (TextUtils.equals(roomOutlineData.getDocId(), docId) && roomOutlineData.getRoomOutlineList() != null) {
                for (RoomOutlineTextBean roomOutlineTextBean : roomOutlineData.getRoomOutlineList()) {
                    if (roomOutlineTextBean.getPage() == page) {
                        return roomOutlineTextBean;
                    }
                }
            }
        }
        RoomOutlineTextBean roomOutlineTextBean = new RoomOutlineTextBean();
        roomOutlineTextBean.setPage(page);
        roomOutlineTextBean.setText("第" + (page + 1) + "页");
        return roomOutlineTextBean;
    }

    /**
     * Each outline takes the offset of the first slice with the same docId. This is
     * offsetTimestampMs when positive, otherwise offsetTimestamp seconds times 1000, so 12 becomes
     * 12000. Outlines with no matching slice keep their previous offset. The list is then sorted
     * ascending, and Collections.sort keeps equal offsets in their prior order.
     */
    public static void sortRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> docRoomOutlineList, List<DocumentSlice> documentSliceList) {
        for (RoomOutlineListBean.RoomOutlineData roomOutlineData : docRoomOutlineList) {
            String docId = roomOutlineData.getDocId();
            for (DocumentSlice documentSlice : documentSliceList) {
                if (TextUtils.equals(docId, documentSlice.getDocId())) {
                    if (documentSlice.offsetTimestampMs > 0) {
                        roomOutlineData.setOffsetTimeStampMs(documentSlice.offsetTimestampMs);
                    } else {
                        roomOutlineData.setOffsetTimeStampMs(documentSlice.offsetTimestamp * 1000);
                    }
                    break;
                }
            }
        }
        Collections.sort(docRoomOutlineList, (o1, o2) -> o1.getOffsetTimeStampMs() - o2.getOffsetTimeStampMs());
    }

    /**
     * Mutates and returns the same bean. Doc id "0" gets the fixed whiteboard name. Otherwise each
     * matching document overwrites the name: type 0 stops at the first match, while other types
     * keep scanning until a non-animated entry on the same page supplies the page URL.
     */
    public static RoomOutlineBean initRoomOutline(final RoomOutlineBean roomOutline, List<DocumentList.DocumentInfo> docList) {
        if ("0".equals(roomOutline.getDocId())) {
            roomOutline.setDocName("白板");
        } else {
            for (DocumentList.DocumentInfo docInfo : docList) {
                if (!TextUtils.equals(docInfo.docId, roomOutline.getDocId())) {
                    continue;
                }
                roomOutline.setDocName(docInfo.docName);
                // type为0时只需要文档名
                if (roomOutline.getType() == 0) {
                    break;
                }
                if (!docInfo.isAnimated && docInfo.page == roomOutline.getPage()) {
                    roomOutline.setPageUrl(docInfo.pageUrl);
                    break;
                }
            }
        }
        return roomOutline;
    }
}
