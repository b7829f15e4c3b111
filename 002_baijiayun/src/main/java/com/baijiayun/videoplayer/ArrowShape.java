/*
 * Draws an arrow from the inherited position (the tail) to tipX/tipY, with a filled triangular
 * head. The constructor derives the head's half-angle and barb length from the paint's stroke
 * width. computeArrowPoints turns these into the two barb corners, and draw maps every point
 * through the given matrix before painting. draw only reads the stored corner fields, so
 * computeArrowPoints has to run again whenever the tip or the position changes.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ArrowShape extends Shape {

    public int tipX, tipY;
    public int leftX, rightX, leftY, rightY;
    public double arrowAngle, arrowLength;

    public ArrowShape(Paint paint) {
        super(paint);
        double strokeWidth = paint.getStrokeWidth();
        double height = 20.0 + strokeWidth;//20是箭头的长度
        double width = 8.0 + strokeWidth;// 8是箭头的宽度
        // This is the half-angle of the head at the tip. With stroke width 0 it is atan(8 / 20) ≈
        // 0.381 rad, about 21.8 degrees. A wider stroke adds to both sides, which narrows the
        // angle.
        arrowAngle = Math.atan(width / height);
        arrowLength = Math.sqrt(width * width + height + strokeWidth * height);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /*
     * 计算箭头的两个角的坐标
     */
    public void computeArrowPoints() {
        // position is the tail and (tipX, tipY) the tip. The shaft vector is rotated by
        // ±arrowAngle and scaled to arrowLength; subtracting it from the tip gives the two barbs.
        double[] left = rotatePoint(tipX - (int) position.x, tipY - (int) position.y, arrowAngle, true, arrowLength);
        double[] right = rotatePoint(tipX - (int) position.x, tipY - (int) position.y, -arrowAngle, true, arrowLength);
        // Subtracting the rotated vector from the tip steps back toward the tail, which puts each
        // barb behind the tip on its own side of the shaft.
        double leftX = tipX - left[0];
        double leftY = tipY - left[1];
        double rightX = tipX - right[0];
        double rightY = tipY - right[1];
        // intValue truncates toward zero, so 12.9 becomes 12. If the tip equals the tail, the
        // rotated vector has length zero, the division gives NaN, and NaN converts to 0.
        this.leftX = Double.valueOf(leftX).intValue();
        this.leftY = Double.valueOf(leftY).intValue();
        this.rightX = Double.valueOf(rightX).intValue();
        this.rightY = Double.valueOf(rightY).intValue();
    }

    @Override
    public void draw(Canvas c, Matrix matrix) {
        float[] realPoints = new float[]{
                position.x, position.y,
                tipX, tipY,
                leftX, leftY,
                rightX, rightY,
                (leftX + rightX) / 2, (leftY + rightY) / 2
        };
        matrix.mapPoints(realPoints);

        // The shaft stops at the midpoint between the barbs, which is the base of the head. The
        // triangle drawn next covers the rest up to the tip. The midpoint uses integer division,
        // so barbs at x 3 and 6 give 4.
        c.drawLine(realPoints[0], realPoints[1], realPoints[8], realPoints[9], paint);
        Path p = new Path();
        p.moveTo(realPoints[2], realPoints[3]);
        p.lineTo(realPoints[4], realPoints[5]);
        p.lineTo(realPoints[6], realPoints[7]);
        p.close();
        c.drawPath(p, paint);
    }

    public void setTipX(int x) {
        this.tipX = x;
    }

    public void setTipY(int y) {
        this.tipY = y;
    }

    @Override
    public void copyExtra(Shape copy) {

    }

    //旋转一个点
    public double[] rotatePoint(int pointX, int pointY, double arrowAngle, boolean pointLong, double arrowLength) {
        double[] p = new double[2];
        double x = pointX * Math.cos(arrowAngle) - pointY * Math.sin(arrowAngle);
        double y = pointX * Math.sin(arrowAngle) + pointY * Math.cos(arrowAngle);
        // When pointLong is false the result stays {0, 0}. computeArrowPoints always passes true.
        if (pointLong) {
            double d = Math.sqrt(x * x + y * y);
            x = x / d * arrowLength;
            y = y / d * arrowLength;
            p[0] = x;
            p[1] = y;
        }
        return p;
    }

}
