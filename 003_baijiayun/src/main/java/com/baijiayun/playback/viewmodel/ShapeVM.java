/*
 * Contract for whiteboard shapes. start and destroy bound its life, and requestPageAllShape asks
 * for one document page's shapes. LPShapeReceiverListener gets callbacks to clear all shapes, by
 * cache model or by shape list, and to update, add, delete or append shape lists.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;

import java.util.List;

public interface ShapeVM {

    void start();

    void destroy();

    void requestPageAllShape(String docId, int page);

    interface LPShapeReceiverListener {

        void deleteAllShape(LPMockClearCacheModel clearCacheModel);

        void deleteAllShape(LPResRoomShapeListModel shapeListModel);

        void updateShape(List<LPResRoomShapeListModel> list);

        void addShape(List<LPResRoomShapeListModel> list);

        void deleteShape(List<LPResRoomShapeListModel> list);

        void appendShape(List<LPResRoomShapeListModel> list);
    }
}
