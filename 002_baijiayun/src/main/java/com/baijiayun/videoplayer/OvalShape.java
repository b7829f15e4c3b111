/*
 * Draws an ellipse from position, width and height mapped through the render matrix. It is filled
 * with paint first, then an optional border oval is drawn.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class OvalShape extends Shape {
    public int width;
    public int height;
    public Paint borderPaint;
    public float strokeWidth;

    public OvalShape(Paint paint, Paint borderPaint, float strokeWidth) {
        super(paint);
        this.borderPaint = borderPaint;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public boolean isValid() {
        // Only zero width or zero height is invalid; negative sizes pass.
        return width != 0 && height != 0;
    }

    @Override
    public void copyExtra(Shape c) {

    }

    @Override
    public void draw(Canvas canvas, Matrix renderMatrix) {
        float[] pairs = new float[4];
        pairs[0] = position.x;
        pairs[1] = position.y;
        pairs[2] = position.x + width;
        pairs[3] = position.y + height;
        // Only the two corners are mapped, so the oval stays axis-aligned even when the matrix
        // rotates.
        renderMatrix.mapPoints(pairs);
        RectF rectF = new RectF();
        rectF.left = pairs[0];
        rectF.top = pairs[1];
        rectF.right = pairs[2];
        rectF.bottom = pairs[3];
        canvas.drawOval(rectF, paint);
        if (borderPaint != null) {
            RectF borderRect = new RectF();
            // The border is inset by half the stroke width on each side, so a stroke centred on
            // the edge stays inside the filled oval. For example, a stroke of 4 insets by 2.
            borderRect.left = pairs[0] + strokeWidth / 2;
            borderRect.top = pairs[1] + strokeWidth / 2;
            borderRect.right = pairs[2] - strokeWidth / 2;
            borderRect.bottom = pairs[3] - strokeWidth / 2;
            canvas.drawOval(borderRect, borderPaint);
        }
    }
}
