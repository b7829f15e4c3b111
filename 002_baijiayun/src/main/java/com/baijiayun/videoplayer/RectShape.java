/*
 * Draws a rectangle outline from position with the given width and height, mapped through the
 * touch matrix. When a fill color is set, it also draws a filled rectangle inset by half the
 * stroke width. Shapes with zero width or height count as invalid.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RectShape extends Shape {

    public int width;
    public int height;
    public float strokeWidth;
    public Paint fillPaint;
    public String fillColor;
    public Float fillAlpha;

    public RectShape(Paint paint) {
        super(paint);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public RectShape(Paint paint, float strokeWidth, String fillColor, Float fillAlpha) {
        super(paint);
        this.strokeWidth = strokeWidth;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean isValid() {
        return !(width == 0 || height == 0);
    }

    @Override
    public void copyExtra(Shape shape) {

    }

    @Override
    public void draw(Canvas canvas, Matrix touchMatrix) {
        float pts[] = new float[4];
        pts[0] = position.x;
        pts[1] = position.y;
        pts[2] = position.x + width;
        pts[3] = position.y + height;
        // Maps both corners in place, so the view's scale and translation apply to the drawn
        // rectangle.
        touchMatrix.mapPoints(pts);
        canvas.drawRect(pts[0], pts[1], pts[2], pts[3], paint);
        if (fillColor != null) {
            // A new fill Paint is built on every draw call.
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            fillPaint.setColor(Color.parseColor(fillColor));
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (fillAlpha != null) {
                // Scales a 0..1 alpha to 0..255; 0.5 gives 127 after the int cast.
                fillPaint.setAlpha((int) (fillAlpha * 255));
            }
            // Insets each side by strokeWidth/2 so the fill sits inside the outline. With
            // strokeWidth 4, each edge moves in by 2, and the coordinates are truncated to int.
            canvas.drawRect((int) (pts[0] + strokeWidth / 2f), (int) (pts[1] + strokeWidth / 2f), (int) (pts[2] - strokeWidth / 2f), (int) (pts[3] - strokeWidth / 2f), fillPaint);

        }
    }
}
