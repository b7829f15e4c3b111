/*
 * Passes shape events from ShapeVM to a Whiteboard. isStale keeps only room shape lists for the
 * whiteboard's current document and page, and these are flattened into shape models. Once the
 * whiteboard has a non-zero width, the models are converted into drawable Shape objects sized to
 * it; before that, the raw models are handed to the whiteboard instead. Deletion passes shape ids
 * to the whiteboard and splits comma-joined ids first.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPShapeModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;
import com.baijiayun.playback.ppt.Whiteboard;
import com.baijiayun.playback.ppt.util.LPShapeConverter;
import com.baijiayun.playback.viewmodel.ShapeVM;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardShapeReceiver implements ShapeVM.LPShapeReceiverListener {

    public Whiteboard whiteboard;

    public WhiteboardShapeReceiver(Whiteboard whiteboard) {
        this.whiteboard = whiteboard;
    }

    @Override
    public void deleteAllShape(LPMockClearCacheModel mockClearCacheModel) {
        // A mock clear empties the whiteboard for any document or page; only a missing whiteboard
        // stops it.
        if (whiteboard == null) return;
        whiteboard.onShapeClear();
    }

    @Override
    public void deleteAllShape(LPResRoomShapeListModel shapeListModel) {
        // Unlike the mock clear, this clear applies only when the list belongs to the current
        // document and page.
        if (isStale(shapeListModel))
            return;

        whiteboard.onShapeClear();
    }

    @Override
    public void updateShape(List<LPResRoomShapeListModel> shapeListModels) {
        List<LPShapeModel> list = convertToShapeModels(shapeListModels);
        List<Shape> shapes;
        // Zero width gives no size to scale shapes to, so the models are stored on the whiteboard
        // even when the list is empty. Otherwise only a non-empty converted list is sent.
        if (whiteboard.getCurrentWidth() == 0) {
            whiteboard.setShapeModels(list);
        } else if (!(shapes = convertToShapes(list)).isEmpty()) {
            whiteboard.onShapeUpdate(shapes);
        }
    }

    @Override
    public void addShape(List<LPResRoomShapeListModel> shapeListModels) {
        List<LPShapeModel> list = convertToShapeModels(shapeListModels);
        List<Shape> shapes;
        if (whiteboard.getCurrentWidth() == 0) {
            whiteboard.setShapeModels(list);
        } else if (!(shapes = convertToShapes(list)).isEmpty()) {
            whiteboard.onShapeAdd(shapes);
        }
    }

    @Override
    public void deleteShape(List<LPResRoomShapeListModel> shapeModels) {
        List<String> ids = new ArrayList<>();
        for (LPResRoomShapeListModel shapeModel : shapeModels) {
            // Several ids may arrive comma-joined: "a,,b" yields a and b, with empty pieces
            // skipped. An id without a comma is added as it is.
            if (shapeModel.shapeId.contains(",")) {
                String[] shapeIdList = shapeModel.shapeId.split(",");
                for (String shapeId : shapeIdList) {
                    if (!TextUtils.isEmpty(shapeId)) {
                        ids.add(shapeId);
                    }
                }
            } else {
                ids.add(shapeModel.shapeId);
            }
        }
        whiteboard.onShapeDelete(ids);
    }

    @Override
    public void appendShape(List<LPResRoomShapeListModel> shapeModels) {
        List<LPShapeModel> list = convertToShapeModels(shapeModels);
        List<Shape> shapes;
        if (whiteboard.getCurrentWidth() == 0) {
            // When the whiteboard has no width yet, appended shapes go to a separate setter from
            // updated or added ones.
            whiteboard.setShapeAppendModels(list);
        } else if (!(shapes = convertToShapes(list)).isEmpty()) {
            whiteboard.onShapeAppend(shapes);
        }
    }

    public final boolean isStale(LPResRoomShapeListModel shapeListModel) {
        // A missing whiteboard counts as stale, so every model is skipped. Otherwise a model is
        // stale when its docId is null or differs, or its page differs. For example, docId d1 on
        // page 2 against the whiteboard's d1 page 3 is stale.
        if (whiteboard == null)
            return true;
        return shapeListModel.docId == null
                || !shapeListModel.docId.equals(whiteboard.getDocId())
                || shapeListModel.page != whiteboard.getPage();
    }

    /**
     * 转换后台结构的shape model 到白板shape的结构
     *
     * @param result shape model 结果集
     * @return shapemodel list
     */
    public final List<LPShapeModel> convertToShapeModels(List<LPResRoomShapeListModel> result) {
        List<LPShapeModel> list = new ArrayList<>();
        // Stale entries are skipped; a fresh entry contributes its single shape and its whole
        // shape list, whichever are present.
        for (LPResRoomShapeListModel resRoomShapeListModel : result) {
            if (isStale(resRoomShapeListModel)) {
                continue;
            }
            if (resRoomShapeListModel.shape != null) {
                list.add(resRoomShapeListModel.shape);
            }
            if (resRoomShapeListModel.shapeList != null && resRoomShapeListModel.shapeList.size() > 0) {
                list.addAll(resRoomShapeListModel.shapeList);
            }
        }
        return list;
    }

    /**
     * 转换shapeModel list 到 shape list
     *
     * @param shapeModels shape model
     * @return shape list
     */
    public final List<Shape> convertToShapes(List<LPShapeModel> shapeModels) {
        List<Shape> list = new ArrayList<>();
        for (LPShapeModel shapeModel : shapeModels) {
            // Each model is scaled with the whiteboard's size and offsets at call time, and models
            // the converter returns null for are dropped.
            Shape shape = LPShapeConverter.getShapeFromModel(shapeModel,
                    whiteboard.getCurrentWidth(),
                    whiteboard.getCurrentHeight(),
                    whiteboard.getOffsetWidth(),
                    whiteboard.getOffsetHeight());
            if (shape != null) {
                list.add(shape);
            }
        }
        return list;
    }
}
