/*
 * Turns one drawing record into a drawable shape object, converting its string-encoded geometry
 * into screen pixels. The single static method checks the record and builds a stroke Paint, plus a
 * fill Paint for some kinds. It then picks a shape class by the record's name and maps every
 * coordinate as value times scale plus offset, while sizes are only scaled. Number-parse and color
 * errors are caught and logged rather than thrown. The record's id and number are copied onto any
 * shape produced.
 */
package com.baijiayun.playback.ppt.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPShapeModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.videoplayer.ArrowShape;
import com.baijiayun.videoplayer.FreehandShape;
import com.baijiayun.videoplayer.OvalShape;
import com.baijiayun.videoplayer.PointParser;
import com.baijiayun.videoplayer.PointerDrawable;
import com.baijiayun.videoplayer.RectShape;
import com.baijiayun.videoplayer.Shape;
import com.baijiayun.videoplayer.StaticTextDrawable;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 涂鸦信息转换帮助类
 */
@SuppressLint("DefaultLocale")
public class LPShapeConverter {

    /**
     * Returns null when the model, its name or its number is missing, or for an Arrow or Doodle
     * record with an empty x or y. For example, x "0.5" with scaleX 1000 and moveX 20 lands at
     * 520, while width "0.3" becomes 300 because sizes get no offset.
     */
    public static Shape getShapeFromModel(LPShapeModel shapeModel, int scaleX, int scaleY, int moveX, int moveY) {
        if (shapeModel == null || shapeModel.name == null || shapeModel.number == null)
            return null;
        Shape shape = null;
        Paint paint = new Paint();
        Paint fillPaint = null;
        // Dashing applies only to unfilled outlines. dashType 1 with fillAlpha absent or zero
        // gives 10-pixel dashes and 10-pixel gaps, while a filled shape keeps a solid stroke.
        if (shapeModel.dashType == 1 && (shapeModel.fillAlpha == null || shapeModel.fillAlpha == 0)) {
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        }
        // Any exception thrown inside the switch, such as a NumberFormatException from a malformed
        // number string, is caught at the bottom and logged. Whatever shape was already assigned
        // by then is still returned.
        try {
            switch (shapeModel.name) {
                case Oval:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    try {
                        // An empty strokeStyle leaves the Paint at its default color, and an
                        // unparsable one falls back to fully transparent.
                        if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                            paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                        }
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    // When a fill is present, the outline is recolored with fillStyle too, so
                    // stroke and fill share one hue. Fill alpha maps 0..1 to 0..255, so 0.5 gives
                    // (int)127.5 = 127.
                    if (shapeModel.fillAlpha != 0) {
                        fillPaint = new Paint();
                        fillPaint.setAntiAlias(true);
                        fillPaint.setDither(true);
                        fillPaint.setStyle(Paint.Style.FILL);
                        fillPaint.setColor(Color.parseColor(shapeModel.fillStyle));
                        fillPaint.setAlpha((int) (shapeModel.fillAlpha * 255));
                        paint.setColor(Color.parseColor(shapeModel.fillStyle));
                    }
                    OvalShape ovalShape = new OvalShape(paint, fillPaint, Float.valueOf(shapeModel.lineWidth));
                    shape = ovalShape;
                    ovalShape.setPosition(new PointF(Float.parseFloat(shapeModel.x) * scaleX + moveX, Float.parseFloat(shapeModel.y) * scaleY + moveY));
                    // Width and height are scaled but not offset, and truncated to whole pixels.
                    ovalShape.width = (int) (Float.parseFloat(shapeModel.width) * scaleX);
                    ovalShape.height = (int) (Float.parseFloat(shapeModel.height) * scaleY);
                    break;
                case Rect:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    if (shapeModel.strokeAlpha != null) {
                        paint.setAlpha(0);
                    }
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    // 计算描边颜色
                    try {
                        paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    // Unlike the other branches, the fill is not resolved here: the raw fillStyle
                    // string and fillAlpha are handed to RectShape.
                    shape = new RectShape(paint, Float.parseFloat(shapeModel.lineWidth), shapeModel.fillStyle, shapeModel.fillAlpha);
                    ((RectShape) shape).setPosition(new PointF(Float.parseFloat(shapeModel.x) * scaleX + moveX, Float.parseFloat(shapeModel.y) * scaleY + moveY));
                    ((RectShape) shape).setWidth((int) (Float.parseFloat(shapeModel.width) * scaleX));
                    ((RectShape) shape).setHeight((int) (Float.parseFloat(shapeModel.height) * scaleY));
                    break;
                case Arrow:
                    if (TextUtils.isEmpty(shapeModel.x) || TextUtils.isEmpty(shapeModel.y)) {
                        return null;
                    }
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Arrow stroke width scales with scaleX, so thickness "0.002" at scaleX 1000
                    // draws 2 pixels wide. Its color comes from fillStyle, not strokeStyle.
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.thickness) * scaleX);
                    try {
                        paint.setColor(Color.parseColor(shapeModel.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    // Tip coordinates are truncated to int before the offset is added, whereas the
                    // start point keeps its fraction. computeArrowPoints runs only after both ends
                    // are set.
                    shape = new ArrowShape(paint);
                    ((ArrowShape) shape).setPosition(new PointF(Float.parseFloat(shapeModel.x) * scaleX + moveX, Float.parseFloat(shapeModel.y) * scaleY + moveY));
                    ((ArrowShape) shape).setTipX((int) (Float.parseFloat(shapeModel.endX) * scaleX) + moveX);
                    ((ArrowShape) shape).setTipY((int) (Float.parseFloat(shapeModel.endY) * scaleY) + moveY);
                    ((ArrowShape) shape).computeArrowPoints();
                    break;
                case Point:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Pointer color is fixed red, and only its position is taken from the record.
                    paint.setColor(Color.RED);
                    shape = new PointerDrawable(paint);
                    ((PointerDrawable) shape).setPosition(new PointF(Float.parseFloat(shapeModel.x) * scaleX + moveX, Float.parseFloat(shapeModel.y) * scaleY + moveY));
                    break;
                case Text:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    // Font size scales by scaleX alone, so text height follows the horizontal
                    // scale.
                    paint.setTextSize(Float.parseFloat(shapeModel.fontSize) * scaleX);
                    try {
                        paint.setColor(Color.parseColor(shapeModel.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    shape = new StaticTextDrawable(paint);
                    ((StaticTextDrawable) shape).setPosition(new PointF(Float.parseFloat(shapeModel.x) * scaleX + moveX, Float.parseFloat(shapeModel.y) * scaleY + moveY));
                    ((StaticTextDrawable) shape).setText(shapeModel.text);
                    // A maxWidth of effectively zero counts as unset. In that case the limit
                    // becomes scaleX - x, or scaleX itself when x is at least scaleX; x "0.25"
                    // with scaleX 800 gives 799.75. A set maxWidth of 0.5 gives 400 at the same
                    // scale.
                    if (shapeModel.maxWidth <= 0.000001f) {
                        if (Float.parseFloat(shapeModel.x) >= scaleX) {
                            ((StaticTextDrawable) shape).setMaxWidth(scaleX);
                        } else {
                            ((StaticTextDrawable) shape).setMaxWidth(scaleX - Float.parseFloat(shapeModel.x));
                        }
                    } else {
                        ((StaticTextDrawable) shape).setMaxWidth(shapeModel.maxWidth * scaleX);
                    }
                    ((StaticTextDrawable) shape).setBold(shapeModel.fontWeight);
                    ((StaticTextDrawable) shape).setItalic(shapeModel.fontItalic);
                    break;
                case Doodle:
                    if (TextUtils.isEmpty(shapeModel.x) || TextUtils.isEmpty(shapeModel.y)) {
                        return null;
                    }
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    // Closed doodles may carry a fill, while open ones get only the stroke. In
                    // both cases strokeAlpha is applied after setColor because setColor replaces
                    // the alpha too; strokeAlpha 0.4 gives 102.
                    if (shapeModel.autoClosePath) {
                        try {
                            if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                                paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (shapeModel.strokeAlpha != null) {
                            paint.setAlpha((int) (shapeModel.strokeAlpha * 255));
                        }
                        // A fill paint is built only when fillStyle is present and fillAlpha is
                        // non-null and non-zero. Otherwise fillPaint stays null and FreehandShape
                        // gets no fill.
                        if (shapeModel.fillStyle != null && shapeModel.fillAlpha != null && shapeModel.fillAlpha != 0) {
                            fillPaint = new Paint();
                            fillPaint.setStyle(Paint.Style.FILL);
                            fillPaint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                            fillPaint.setAntiAlias(true);
                            fillPaint.setDither(true);
                            fillPaint.setColor(Color.parseColor(shapeModel.fillStyle));
                            fillPaint.setAlpha((int) (shapeModel.fillAlpha * 255));
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                                paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (shapeModel.strokeAlpha != null) {
                            paint.setAlpha((int) (shapeModel.strokeAlpha * 255));
                        }
                    }
                    shape = new FreehandShape(paint, fillPaint);
                    if (shapeModel.x != null && shapeModel.y != null) {
                        shape.setPosition(new PointF(Float.parseFloat(shapeModel.x) * scaleX + moveX, Float.parseFloat(shapeModel.y) * scaleY + moveY));
                    }
                    ((FreehandShape) shape).closed = shapeModel.autoClosePath;
                    ArrayList<PointF> points = new ArrayList<PointF>();
                    // encodeType 2 means the points string is decoded by PointParser. Any other
                    // value treats it as a JSON array of objects whose x and y are number strings.
                    if (shapeModel.encodeType == 2) {
                        for (PointF point : PointParser.parse(shapeModel.points)) {
                            PointF p = new PointF();
                            p.x = point.x * scaleX + moveX;
                            p.y = point.y * scaleY + moveY;
                            points.add(p);
                        }
                    } else {
                        // A failure while reading the JSON list is caught here. The shape still
                        // keeps its paint and position, along with whatever points were added
                        // before the failure.
                        try {
                            final ArrayList<LPShapeModel.ShapePoint> list = PBJsonUtils.gson.fromJson(shapeModel.points, new TypeToken<ArrayList<LPShapeModel.ShapePoint>>() {
                            }.getType());
                            for (LPShapeModel.ShapePoint point : list) {
                                PointF p = new PointF();
                                p.x = Float.parseFloat(point.x) * scaleX + moveX;
                                p.y = Float.parseFloat(point.y) * scaleY + moveY;
                                points.add(p);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ((FreehandShape) shape).setPoints(points);
                    ((FreehandShape) shape).pieceIndex = shapeModel.index;
                    ((FreehandShape) shape).setSmooth(shapeModel.smooth);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a built shape gets the record's id as shapeKey and its number as nonce. Number is
        // known non-null from the check at the top.
        if (shape != null) {
            shape.shapeKey = shapeModel.id;
            shape.nonce = shapeModel.number;
        }
        return shape;
    }
}
