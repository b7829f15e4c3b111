/*
 * Helpers for the room outline: looking up a page's outline text by document id and page index,
 * stamping outline data with timestamps from document signals and ordering it by time, and filling
 * an outline bean's document name and page URL from the document list. Each helper changes its
 * arguments in place or returns a bean, and none keeps state.
 */
package com.baijiayun.playback.util;

import android.text.TextUtils;

import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineTextBean;
import com.baijiayun.videoplayer.DocSignal;
import com.baijiayun.videoplayer.PlaybackDocListVM;

import java.util.Collections;
import java.util.List;

public class RoomOutlineUtil {
    /**
     * 根据docId和sequence从outline中找出对应的text
     */
    public static RoomOutlineTextBean findFromList(List<RoomOutlineListBean.RoomOutlineData> list, String docId, int sequence) {
        // The first item with a matching docId and a non-null list wins, and within it the first
        // bean whose page equals sequence is returned. If nothing matches, a new bean is built
        // with text 第(sequence+1)页, so sequence 0 gives 第1页.
        for (RoomOutlineListBean.RoomOutlineData item : list) {
            if (TextUtils.equals(item.getDocId(), docId) && item.getRoomOutlineList() != null) {
                for (RoomOutlineTextBean bean : item.getRoomOutlineList()) {
                    if (bean.getPage() == sequence) {
                        return bean;
                    }
                }
            }
        }
        RoomOutlineTextBean roomOutlineTextBean = new RoomOutlineTextBean();
        roomOutlineTextBean.setPage(sequence);
        roomOutlineTextBean.setText("第" + (sequence + 1) + "页");
        return roomOutlineTextBean;
    }

    /**
     * 为RoomOutlineList的每一项设置时间戳，然后排序
     */
    public static void sortRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> list, List<DocSignal> docSignalList) {

        // For each outline item only the first DocSignal with the same docId is used. Items with
        // no matching signal keep whatever offset they already had.
        for (RoomOutlineListBean.RoomOutlineData item : list) {
            String docId = item.getDocId();
            for (DocSignal docSignal : docSignalList) {
                if (TextUtils.equals(docId, docSignal.getDocId())) {
                    // The millisecond field is used when it is positive; otherwise the
                    // second-based offsetTimestamp is scaled, so 12 s becomes 12000 ms.
                    if (docSignal.offsetTimestampMs > 0) {
                        item.setOffsetTimeStampMs(docSignal.offsetTimestampMs);
                    } else {
                        item.setOffsetTimeStampMs(docSignal.offsetTimestamp * 1000);
                    }
                    break;
                }
            }
        }
        // Sorts ascending by offset in ms. Collections.sort is stable, so items with equal offsets
        // keep their list order.
        Collections.sort(list, (first, second) -> first.getOffsetTimeStampMs() - second.getOffsetTimeStampMs());
    }

    public static RoomOutlineBean initRoomOutline (RoomOutlineBean roomOutlineBean, List<PlaybackDocListVM.DocInfo> list){
        // Doc id "0" gets the fixed name 白板 and returns without consulting the list.
        if ("0".equals(roomOutlineBean.getDocId())) {
            roomOutlineBean.setDocName("白板");
            return roomOutlineBean;
        }
        for (PlaybackDocListVM.DocInfo item : list) {
            if (!TextUtils.equals(item.docId, roomOutlineBean.getDocId())) {
                continue;
            }
            roomOutlineBean.setDocName(item.docName);
            // For type 0 the loop stops at the first doc with the matching id, after taking its
            // name. Other types keep scanning matching docs until one that is not h5PPT has a
            // pageCount equal to the bean's page; that doc's docExtra becomes the page URL. Along
            // the way, a later matching doc can overwrite the name.
            if (roomOutlineBean.getType() == 0) {
                break;
            }
            if (!item.h5PPT && item.pageCount == roomOutlineBean.getPage()) {
                roomOutlineBean.setPageUrl(item.docExtra);
                break;
            }
        }
        return roomOutlineBean;
    }

}
