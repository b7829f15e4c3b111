/*
 * Base for drawable whiteboard shapes: subclasses supply drawing, validity and the copying of
 * their own fields, while this class holds the shared Paint, anchor point, id and nonce. copyFrom
 * and equals both treat id plus nonce as a shape's identity.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.playback.ppt.util.ShapeUtils;

public abstract class PPTShape {

  public Paint paint;
  public PointF point;
  public String id;
  public String nonce;

  /**
   * A null paint gets a default Paint; otherwise the given Paint is copied, so later changes to
   * the caller's Paint do not reach this shape.
   */
  public PPTShape(Paint paint) {
    if (paint == null) this.paint = new Paint();
    else this.paint = new Paint(paint);
    this.nonce = ShapeUtils.generateNonceStr();
  }

  public Paint getPaint() {
    return paint;
  }

  public void setPoint(PointF point) {
    this.point = point;
  }

  public PointF getPoint() {
    return point;
  }

  public abstract void draw(Canvas canvas, Matrix matrix);

  public abstract boolean isValid();

  public abstract void copySubclassFrom(PPTShape another);

  /**
   * Takes over the other shape's id, nonce, Paint and point references as they are, then lets the
   * subclass copy its own fields.
   */
  public void copyFrom(PPTShape another) {
    id = another.id;
    nonce = another.nonce;
    paint = another.getPaint();
    point = another.getPoint();
    copySubclassFrom(another);
  }

  @Override public boolean equals(Object obj) {
    if (obj instanceof PPTShape) {
      PPTShape shape = (PPTShape) obj;
      // Shapes match when their ids are equal or both null and their nonces are equal; the
      // subclass type and geometry are not compared.
      return (shape.id == null ? id == null : shape.id.equals(id)) && shape.nonce.equals(nonce);
    } else return false;
  }
}
