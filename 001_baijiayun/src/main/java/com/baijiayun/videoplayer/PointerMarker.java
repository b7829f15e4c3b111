/*
 * Draws a laser-pointer dot at the shape's point after mapping it through the matrix: a
 * translucent circle of radius 20 under an opaque one of radius 10. pending starts true and draw
 * clears it, so isValid reports the marker as valid only until it has been drawn once.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * 激光笔标记
 */
public class PointerMarker extends PPTShape {
    public boolean pending = true;

    public PointerMarker(Paint paint) {
        super(paint);
    }

    @Override
    public void copySubclassFrom(PPTShape shape) {

    }

    @Override
    public boolean isValid() {
        return pending;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] rawPoint = new float[2];
        PointF point = this.point;
        rawPoint[0] = point.x;
        rawPoint[1] = point.y;
        matrix.mapPoints(rawPoint);
        paint.setAlpha(100);
        canvas.drawCircle(rawPoint[0], rawPoint[1], 20.0F, paint);
        paint.setAlpha(255);
        canvas.drawCircle(rawPoint[0], rawPoint[1], 10.0F, paint);
        pending = false;
    }

}
