/*
 * Draws a freehand stroke whose points are stored in page coordinates and mapped to the screen.
 * draw first copies the point queue into snapshot, so points offered concurrently do not change a
 * pass in progress. It then builds a Path of straight segments or midpoint-smoothed quadratic
 * curves, records the screen bounding box and refreshes screenPoints. The path is drawn with the
 * base paint, and a closed stroke is drawn again with strokePaint when one is set.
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

public class PointStroke extends PPTShape {

    /**
     * 新逻辑后保存绘制点的集合
     */
    public ConcurrentLinkedQueue<PointF> points;
    public int pointCount;

    public boolean smooth;
    /**
     * 新逻辑后保存draw绘制信息的地方
     */
    public Path path;
    public boolean closed;
    public Paint strokePaint;

    /**
     * 保存draw时至少需要绘制几个点才会调用路径平滑算法
     */
    public final int minPointsForSmooth = 5;
    /**
     * 缓存的list，用以保存onDraw时将原线段映射到屏幕实际大小之后的原始路径。(未处理smooth路径)
     */
    public List<PointF> screenPoints;
    /**
     * 保存的本轮onDraw绘制过程的copy map数据
     */
    public List<PointF> snapshot;


    /**
     * MatrixValue[0] x轴缩放<br/>
     * MatrixValue[4] y轴缩放<br/>
     * MatrixValue[2] x轴偏移<br/>
     * MatrixValue[5] y轴偏移
     */
    public float[] matrixValues = new float[9];

    public PointStroke(Paint paint, Paint strokePaint) {
        super(paint);
        this.strokePaint = strokePaint;
        points = new ConcurrentLinkedQueue<>();
        screenPoints = new ArrayList<>();
        path = new Path();
    }

    @Override
    public boolean isValid() {
        return points.size() > 0;
    }


    /**
     * Rounded screen bounding box, reset from the first point on each draw of two or more points;
     * a single-point draw leaves it as it was.
     */
    public int minX = Integer.MAX_VALUE;
    public int minY = Integer.MAX_VALUE;
    public int maxX = Integer.MIN_VALUE;
    public int maxY = Integer.MAX_VALUE;

    /**
     * The list is new but holds the same PointF objects as the queue.
     */
    public ArrayList<PointF> copyPoints() {
        return new ArrayList<>(points);
    }

    @Override
    public void copySubclassFrom(PPTShape pptShape) {
        PointStroke stroke = (PointStroke) pptShape;
        this.strokePaint = stroke.strokePaint;
        this.smooth = stroke.smooth;
        this.pointCount = stroke.pointCount;
        // A new queue is built, so later offers on either stroke stay separate, but both strokes
        // share the PointF objects.
        this.points = new ConcurrentLinkedQueue<>(stroke.points);
    }

    public void setPoints(ArrayList<PointF> points) {
        this.points.clear();
        for (PointF point : points) {
            this.points.offer(point);
        }
    }

    @Override
    public void setPoint(PointF point) {
        super.setPoint(point);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {

        if (points.isEmpty()) return;
        snapshot = new ArrayList<>(points);
        path.reset();
        // Only the scale and translate entries are read, so any rotation or skew in the matrix is
        // ignored.
        matrix.getValues(matrixValues);
        final float scaleRatioX = matrixValues[Matrix.MSCALE_X];
        final float scaleRatioY = matrixValues[Matrix.MSCALE_Y];
        final float translateRatioX = matrixValues[Matrix.MTRANS_X];
        final float translateRatioY = matrixValues[Matrix.MTRANS_Y];

        /**
         * 从上次绘制内容中读取，如果没有直接返回
         */
        final PointF firstPoint = snapshot.get(0);
        if (firstPoint == null) return;


        // A single point is drawn as a dot with the base paint, without a path.
        if (snapshot.size() == 1) {
            canvas.drawPoint(
                    firstPoint.x * scaleRatioX + translateRatioX,
                    firstPoint.y * scaleRatioY + translateRatioY,
                    getPaint());
            return;
        }


        path.moveTo(
                firstPoint.x * scaleRatioX + translateRatioX,
                firstPoint.y * scaleRatioY + translateRatioY);


        minX = Math.round(firstPoint.x * scaleRatioX + translateRatioX);
        minY = Math.round(firstPoint.y * scaleRatioY + translateRatioY);
        maxX = Math.round(firstPoint.x * scaleRatioX + translateRatioX);
        maxY = Math.round(firstPoint.y * scaleRatioY + translateRatioY);

        PointF _screenPoint;

        // screenPoints keeps one PointF per snapshot index across draws and updates it in place;
        // the list never shrinks, so entries beyond a shorter stroke keep old positions.
        if (screenPoints.isEmpty())
            _screenPoint = null;
        else
            _screenPoint = screenPoints.get(0);

        if (_screenPoint == null) {
            _screenPoint = new PointF(firstPoint.x * scaleRatioX + translateRatioX,
                    firstPoint.y * scaleRatioY + translateRatioY);
            screenPoints.add(_screenPoint);
        } else {
            _screenPoint.set(firstPoint.x * scaleRatioX + translateRatioX,
                    firstPoint.y * scaleRatioY + translateRatioY);
        }

        /**
         * @param isSmooth 是否到达最小绘制条件，这里只有两个情况
         *                 spotId为空时，已经有数据就调用绘制算法
         *                 有spotId时至少绘制5个点才调用绘制算法
         */
        int count = 0;
        float lastX = -1;
        float lastY = -1;
        // Smoothing needs more than minPointsForSmooth points, so six or more; a stroke with an
        // empty id is always smoothed, even with smooth off.
        boolean isSmooth = (smooth && snapshot.size() > minPointsForSmooth) || TextUtils.isEmpty(id);
        PointF before = firstPoint;
        for (PointF point : snapshot) {
            // The first snapshot point was already used by moveTo, so the loop starts from the
            // second.
            if (count == 0) {
                count++;
                continue;
            }
            lastX = point.x * scaleRatioX + translateRatioX;
            lastY = point.y * scaleRatioY + translateRatioY;
            // Each curve uses the previous point as its control and ends midway to the current
            // one: points (0,0), (10,0), (10,10) at scale 1 give curves ending at (5,0) and
            // (10,5).
            if (isSmooth) {
                /**
                 * 调用smooth算法
                 */
                path.quadTo(
                        before.x * scaleRatioX + translateRatioX,
                        before.y * scaleRatioY + translateRatioY,
                        (before.x * scaleRatioX + translateRatioX + lastX) / 2,
                        (before.y * scaleRatioY + translateRatioY + lastY) / 2);
            } else {
                path.lineTo(lastX, lastY);
            }

            if (minX > lastX) {
                minX = Math.round(lastX);
            }
            if (minY > lastY) {
                minY = Math.round(lastY);
            }
            if (maxX < lastX) {
                maxX = Math.round(lastX);
            }
            if (maxY < lastY) {
                maxY = Math.round(lastY);
            }

            // Reuses the PointF at index count when it exists, otherwise appends; indexes stay
            // aligned because the first point sits at index 0.
            if (screenPoints.size() <= count || screenPoints.get(count) == null) {
                PointF temp = new PointF(lastX, lastY);
                screenPoints.add(temp);
            } else {
                screenPoints.get(count).set(lastX, lastY);
            }
            count++;
            before = point;

        }

        // Smoothed curves stop at the last midpoint, so this line reaches the final point, (10,10)
        // in the example above; it is skipped while lastX or lastY is negative, including their -1
        // start values.
        if (isSmooth && lastX >= 0 && lastY >= 0) {
            path.lineTo(lastX, lastY);
        }

        if (closed) {
            path.close();
        }
        canvas.drawPath(path, getPaint());
        // The outline pass runs only for closed strokes that have a strokePaint.
        if (strokePaint != null && closed) {
            canvas.drawPath(path, strokePaint);
        }

    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PointStroke) {
            PointStroke _target = (PointStroke) obj;
            // Equality uses only id, nonce and pointCount; the points themselves are not compared.
            return id.equals(_target.id)
                    && nonce.equals(_target.nonce)
                    && pointCount == _target.pointCount;
        }
        return false;
    }
}
