/*
 * Defines the drawing surface for one document page. Shape model lists can replace or extend the
 * current set, and shape lists can be added, appended or updated, or deleted by id. The surface
 * reports its doc id, page, current size and offsets, and syncs zoom and scroll from an
 * LPDocExtraModel.
 */
package com.baijiayun.playback.ppt;

import com.baijiayun.playback.bean.models.LPShapeModel;
import com.baijiayun.playback.ppt.animppt.LPDocExtraModel;
import com.baijiayun.videoplayer.Shape;

import java.util.List;

public interface Whiteboard {


    void setShapeModels(List<LPShapeModel> shapeModelList);

    void setShapeAppendModels(List<LPShapeModel> shapeModelList);

    void onShapeClear();

    String getDocId();

    int getPage();

    int getCurrentWidth();

    int getCurrentHeight();

    int getOffsetWidth();

    int getOffsetHeight();

    void resetDisplayRec(int width, int height);

    void onShapeAdd(List<Shape> shapeList);

    void onShapeAppend(List<Shape> shapeList);

    void onShapeUpdate(List<Shape> shapeList);

    void onShapeDelete(List<String> idList);

    void destroy();

    void setDoubleTapScaleEnable(boolean scaleEnable);

    void syncZoomAndScroll(LPDocExtraModel docExtra);
}
