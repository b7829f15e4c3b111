/*
 * Holds one drawn whiteboard item as plain public fields: stroke and fill styling, geometry, a
 * points string, text and font settings, and the user who drew it. Most coordinates and sizes are
 * kept as strings. fillAlpha and strokeAlpha are boxed Floats, so they stay null when unset, while
 * the primitive fields default to zero or false. Identity rests only on id together with index,
 * and LPResRoomShapeListModel.equals relies on this when both of its messages carry a shape.
 * ShapePoint pairs one string x with one string y.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPDataModel;

public class LPShapeModel extends LPDataModel {
    /**
     * id 主键id
     */
    public String id;
    public LPConstants.ShapeType name;
    public String number;
    public String lineWidth;
    public String strokeStyle;
    public String points;
    public boolean smooth;
    public String x;
    public String y;
    public String height;
    public String width;
    public String fillStyle;
    public int encodeType;

    /**
     * 填充模式透明度
     */
    public Float fillAlpha;
    /**
     * 绘制模式透明度
     */
    public Float strokeAlpha;
    public boolean autoClosePath;
    public String userNumber;
    public String userName;
    /**
     * index is the second half of the equality key, so the same id at index 0 and at index 1
     * counts as two different shapes.
     */
    public int index;
    public String endX;
    public String endY;
    public String thickness;
    public String fontFamily;
    public String fontSize;
    public String text;
    public String textAlign;
    public String textBaseline;
    public float maxWidth;
    public boolean fontItalic;
    public boolean fontWeight;
    /**
     * 虚线类型
     */
    public int dashType;


    /**
     * Compares only id and index and ignores every style, geometry and text field, so a restyled
     * copy with the same id and index equals the original; any object that is not an LPShapeModel
     * gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LPShapeModel) {
            LPShapeModel other = (LPShapeModel) o;
            return other.id.equals(id) && other.index == index;
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order except maxWidth, fontItalic and fontWeight, so
        // those three never appear in log output.
        return "LPShapeModel{" +
                "id='" + id + '\'' +
                ", name=" + name +
                ", number='" + number + '\'' +
                ", lineWidth='" + lineWidth + '\'' +
                ", strokeStyle='" + strokeStyle + '\'' +
                ", points='" + points + '\'' +
                ", smooth=" + smooth +
                ", x='" + x + '\'' +
                ", y='" + y + '\'' +
                ", height='" + height + '\'' +
                ", width='" + width + '\'' +
                ", fillStyle='" + fillStyle + '\'' +
                ", encodeType=" + encodeType +
                ", fillAlpha=" + fillAlpha +
                ", strokeAlpha=" + strokeAlpha +
                ", autoClosePath=" + autoClosePath +
                ", userNumber='" + userNumber + '\'' +
                ", userName='" + userName + '\'' +
                ", index=" + index +
                ", endX='" + endX + '\'' +
                ", endY='" + endY + '\'' +
                ", thickness='" + thickness + '\'' +
                ", fontFamily='" + fontFamily + '\'' +
                ", fontSize='" + fontSize + '\'' +
                ", text='" + text + '\'' +
                ", textAlign='" + textAlign + '\'' +
                ", textBaseline='" + textBaseline + '\'' +
                ", dashType=" + dashType +
                '}';
    }

    /**
     * Pairs one x and one y coordinate as strings set by the constructor; both fields stay public
     * and can be reassigned afterwards.
     */
    public static class ShapePoint {
        public ShapePoint(String x, String y) {
            this.x = x;
            this.y = y;
        }

        public String x;
        public String y;

    }

}
