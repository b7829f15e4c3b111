/*
 * Draws a text block at the shape's point, sizing the font and the wrap width by the matrix's x
 * scale and laying out lines with StaticLayout; the canvas transform is restored after drawing.
 */
package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextShape extends  PPTShape {

    public String text;
    public boolean bold = false;
    public boolean italic = false;
    public TextPaint textPaint;
    public float maxWidth;

    public float baseTextSize;

    public TextShape(Paint paint) {
        super(paint);
        textPaint = new TextPaint(paint);
        // The paint's starting size is kept so each draw scales from it, not from a size set by an
        // earlier draw.
        baseTextSize = textPaint.getTextSize();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void copySubclassFrom(PPTShape pptShape) {

    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }


    public  void setMaxWidth(float width) {
        // Clamped to at least baseTextSize, so a width of 0 with a base size of 20 becomes 20.
        this.maxWidth = Math.max(width, baseTextSize);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {

        float values[] = new float[10];
        matrix.getValues(values);

        float scaleRatio = values[Matrix.MSCALE_X];

        textPaint.setTextSize(baseTextSize*scaleRatio);
        textPaint.setFakeBoldText(bold);
        textPaint.setStyle(Paint.Style.FILL);
        if (italic)
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.ITALIC));
        else
            textPaint.setTypeface(Typeface.SANS_SERIF);

        // With no width set, Integer.MAX_VALUE times a scale of 1 or more stays at
        // Integer.MAX_VALUE after the int cast, because float-to-int conversion saturates.
        float paintWidth = maxWidth>0?maxWidth:Integer.MAX_VALUE;
        int lineSpacing = textPaint.getFontMetricsInt(null);
        // expandRatio is the text size over the font's line spacing, and the multiplier averages
        // it with 1: size 30 with spacing 35 gives about 0.86 and a multiplier of about 0.93.
        float expandRatio = textPaint.getTextSize()/lineSpacing;

        // abs keeps the width positive when the x scale is negative.
        int textWidth = Math.abs((int) (paintWidth*scaleRatio));

        StaticLayout staticLayout;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth);

            builder.setLineSpacing(0, (1.f+expandRatio)/2.f);

             staticLayout = builder.build();
        }else {
             staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, (1.f + expandRatio) / 2.f, 0, false);

        }



        canvas.save();

        float[] pointToDraw = new float[2];
        pointToDraw[0] = this.point.x;
        pointToDraw[1] = this.point.y;
        matrix.mapPoints(pointToDraw);
        canvas.translate(pointToDraw[0], pointToDraw[1]);
        staticLayout.draw(canvas);

        canvas.restore();
    }
}
