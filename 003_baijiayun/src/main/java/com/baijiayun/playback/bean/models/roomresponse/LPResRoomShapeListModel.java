/*
 * Room response about whiteboard shapes on one document page: full and appended shape lists, or a
 * single shape, or a bare shape id. equals first requires the same docId and page, then decides by
 * shape identity through LPShapeModel.equals or by id alone.
 */
package com.baijiayun.playback.bean.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPShapeModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomShapeListModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    public int page;
    @SerializedName("shape_list")
    public List<LPShapeModel> shapeList;
    @SerializedName("shape_append_list")
    public List<LPShapeModel> shapeAppendList;
    public LPShapeModel shape;
    @SerializedName("shape_id")
    public String shapeId;

    /**
     * When only one side carries a full shape, its id is matched against the other side's shapeId,
     * so a shape with id s1 equals a bare shapeId s1 on the same doc and page. When both sides
     * carry shapes, their index must match too.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LPResRoomShapeListModel)) {
            return false;
        }
        LPResRoomShapeListModel other = (LPResRoomShapeListModel) o;
        if (!other.docId.equals(docId) || other.page != page) {
            return false;
        }
        if (shape == null && other.shape == null) {
            return TextUtils.equals(shapeId, other.shapeId);
        } else if (shape == null) {
            return TextUtils.equals(other.shape.id, shapeId);
        } else if (other.shape == null) {
            return TextUtils.equals(other.shapeId, shape.id);
        } else {
            return shape.equals(other.shape);
        }
    }

}
