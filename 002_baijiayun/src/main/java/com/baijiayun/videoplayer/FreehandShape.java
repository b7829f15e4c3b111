/*
 * Draws a freehand stroke stored as a queue of points in unscaled coordinates. draw copies the
 * queue into transformed, reads scale and offset from the render matrix, and maps each point as
 * x*sx+tx and y*sy+ty. It then builds one Path from quadratic curves or straight lines and strokes
 * it, filling it too when closed. While drawing it also records the mapped points in pointCache
 * and their rounded bounds in minX, minY, maxX and maxY. copyExtra and setPoints replace the
 * queue's contents; draw only reads a snapshot of it.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FreehandShape extends Shape {

    /**
     * Smoothing is used only with more than this many points, so six or more.
     */
    public final int minPoints = 5;
    public ConcurrentLinkedQueue<PointF> points;
    public List<PointF> transformed;
    public Path path;
    public boolean smooth;
    public boolean closed;
    public float[] matrixValues = new float[9];
    public Paint fillPaint;
    public int pieceIndex;
    /**
     * Canvas-space copies of the points from the latest draw, indexed like transformed. Entries
     * are updated in place and new ones are appended, so the list never shrinks; after a draw with
     * fewer points, the entries past the current count are left from earlier draws.
     */
    public List<PointF> pointCache;
    /**
     * Rounded canvas bounds of the last multi-point draw; draw resets all four from the first
     * point before widening them.
     */
    public int minX = Integer.MAX_VALUE;
    public int minY = Integer.MAX_VALUE;
    public int maxX = Integer.MIN_VALUE;
    public int maxY = Integer.MAX_VALUE;

    public FreehandShape(Paint paint, Paint fillPaint) {
        super(paint);
        this.fillPaint = fillPaint;
        points = new ConcurrentLinkedQueue<>();
        pointCache = new ArrayList<>();
        path = new Path();
    }

    @Override
    public boolean isValid() {
        // A single point counts as valid; draw renders it as a dot.
        return points.size() > 0;
    }

    public ArrayList<PointF> getPoints() {
        // Returns a new list, so changes to it do not reach the queue; the PointF objects
        // themselves are shared.
        ArrayList<PointF> pointFS = new ArrayList<>(points);
        return pointFS;
    }

    @Override
    public void copyExtra(Shape c) {
        FreehandShape freehandShape = (FreehandShape) c;
        fillPaint = freehandShape.fillPaint;
        smooth = freehandShape.smooth;
        pieceIndex = freehandShape.pieceIndex;
        // The queue is new, but it holds the same PointF objects as the source shape.
        points = new ConcurrentLinkedQueue<>(freehandShape.points);
    }

    public void setPoints(ArrayList<PointF> pointFS) {
        // Clears first, then adds in list order, so the result is exactly the given points.
        points.clear();
        for (PointF p : pointFS) {
            points.offer(p);
        }
    }

    @Override
    public void setPosition(PointF position) {
        super.setPosition(position);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (points.isEmpty())
            return;
        // From here on only this snapshot is read, so points added to the queue during the draw
        // wait until the next call.
        transformed = new ArrayList<>(points);
        path.reset();

        // Only entries 0, 2, 4 and 5 are used, so rotation or skew in the matrix has no effect.
        // For example, with scale 2 and offset 10, x = 3 maps to 16.
        matrix.getValues(matrixValues);
        float sx = matrixValues[0]; // x scale
        float sy = matrixValues[4]; // y scale
        float tx = matrixValues[2]; // x offset
        float ty = matrixValues[5]; // y offset

        PointF l = transformed.get(0);
        if (l == null) {
            return;
        }
        // A lone point is drawn as a dot with the stroke paint, and the bounds and cache are left
        // unchanged.
        if (transformed.size() == 1) {
            canvas.drawPoint(l.x * sx + tx, l.y * sy + ty, getPaint());
        } else {
            path.moveTo(l.x * sx + tx, l.y * sy + ty);
            minX = Math.round(l.x * sx + tx);
            minY = Math.round(l.y * sy + ty);
            maxX = Math.round(l.x * sx + tx);
            maxY = Math.round(l.y * sy + ty);
            // Slot 0 of pointCache always holds the first mapped point.
            PointF cachedPointF = pointCache.isEmpty() ? null : pointCache.get(0);
            if (cachedPointF == null) {
                cachedPointF = new PointF(l.x * sx + tx, l.y * sy + ty);
                pointCache.add(cachedPointF);
            } else {
                pointCache.get(0).set(l.x * sx + tx, l.y * sy + ty);
            }
            int cnt = 0;
            float fx = -1;
            float fy = -1;
            // Curves are used when smoothing is on with six or more points, or when the shape has
            // no key. Otherwise each step is a straight line.
            boolean usePath = (smooth && transformed.size() > minPoints) || TextUtils.isEmpty(shapeKey);
            for (PointF p : transformed) {
                // The first point has already started the path, so the loop skips it.
                if (cnt == 0) {
                    cnt++;
                    continue;
                }
                fx = p.x * sx + tx;
                fy = p.y * sy + ty;
                if (usePath) {
                    float ex = l.x * sx + tx;
                    float ey = l.y * sy + ty;
                    // The previous point is the control, and the curve ends halfway to the current
                    // one. For example, previous (0,0) and current (10,4) give a curve ending at
                    // (5,2).
                    path.quadTo(ex, ey, (ex + fx) / 2, (ey + fy) / 2);
                } else {
                    path.lineTo(fx, fy);
                }
                // Each unrounded coordinate is compared with the rounded bound and stored rounded.
                if (minX > fx) minX = Math.round(fx);
                if (minY > fy) minY = Math.round(fy);
                if (maxX < fx) maxX = Math.round(fx);
                if (maxY < fy) maxY = Math.round(fy);
                // Index cnt in pointCache matches the point's position in transformed.
                if (pointCache.size() > cnt && pointCache.get(cnt) != null) {
                    pointCache.get(cnt).set(fx, fy);
                } else {
                    PointF d = new PointF(fx, fy);
                    pointCache.add(d);
                }
                l = p;
                cnt++;
            }
            // Midpoint curves stop halfway to the last point, so a final line reaches it. This
            // step is skipped when that point maps to a negative x or y.
            if (usePath && fx >= 0 && fy >= 0) {
                path.lineTo(fx, fy);
            }
            if (closed) {
                path.close();
            }
            canvas.drawPath(path, getPaint());
            // The fill is drawn only for a closed shape with a fill paint, and it goes on top of
            // the stroke.
            if (fillPaint != null && closed) {
                canvas.drawPath(path, fillPaint);
            }
        }
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    // compares key, nonce and pieceIndex
    @Override
    public boolean equals(Object obj) {
        // shapeKey and nonce must be non-null on this object, or the call throws
        // NullPointerException.
        if (obj instanceof FreehandShape) {
            FreehandShape other = (FreehandShape) obj;
            return shapeKey.equals(other.shapeKey) && nonce.equals(other.nonce) && pieceIndex == other.pieceIndex;
        }
        return false;
    }
}
