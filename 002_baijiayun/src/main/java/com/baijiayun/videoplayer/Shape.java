/*
 * Abstract base of drawable whiteboard shapes, identified by shapeKey plus a nonce generated at
 * construction; two shapes are equal only when both match. Subclasses draw, judge validity and
 * copy their own fields in copyExtra. copyFrom calls copyExtra after taking the key, nonce, paint
 * and position, and it shares the source's Paint and PointF objects.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.playback.ppt.util.ShapeUtils;

public abstract class Shape {
    public String shapeKey;
    public String nonce;
    public Paint paint;

    public PointF position;

    public Shape(Paint paint) {
        if (paint == null) {
            this.paint = new Paint();
        } else {
            // Copying keeps later changes to the caller's Paint out of this shape.
            this.paint = new Paint(paint);
        }
        nonce = ShapeUtils.generateNonceStr();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }

    public abstract void draw(Canvas canvas, Matrix matrix);

    public abstract boolean isValid();

    public abstract void copyExtra(Shape shape);

    public void copyFrom(Shape shape) {
        this.shapeKey = shape.shapeKey;
        this.nonce = shape.nonce;
        this.paint = shape.getPaint();
        this.position = shape.getPosition();
        copyExtra(shape);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Shape) {
            Shape shape = (Shape) obj;
            return shape.shapeKey.equals(shapeKey) && shape.nonce.equals(nonce);
        }
        return false;
    }
}
