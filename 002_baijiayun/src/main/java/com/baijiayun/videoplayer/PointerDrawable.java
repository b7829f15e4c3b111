/*
 * Draws a pointer marker at the shape's mapped position; drawing sets notYetDrawn to false, after
 * which isValid reports false.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A one-shot pointer: after it is notYetDrawn once, isValid returns false.
 */
public class PointerDrawable extends Shape {
    public boolean notYetDrawn = true;

    public PointerDrawable(Paint paint) {
        super(paint);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        float[] points = new float[2];
        points[0] = position.x;
        points[1] = position.y;
        // position is mapped through matrix into canvas coordinates before drawing.
        matrix.mapPoints(points);
        // A translucent circle of radius 20 at alpha 100 sits under an opaque dot of radius 10;
        // alpha is set back to 255 so the shared paint ends opaque.
        paint.setAlpha(100);
        canvas.drawCircle(points[0], points[1], 20, paint);
        paint.setAlpha(255);
        canvas.drawCircle(points[0], points[1], 10, paint);
        notYetDrawn = false;
    }

    @Override
    public boolean isValid() {
        return notYetDrawn;
    }

    @Override
    public void copyExtra(Shape shape) {

    }
}
