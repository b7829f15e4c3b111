package com.baijiayun.videoplayer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StaticTextDrawable extends Shape {
    public String text;
    public TextPaint textPaint;
    public boolean bold = false;
    public boolean italic = false;
    public float baseTextSize;

    public float maxWidth;

    public StaticTextDrawable(Paint paint) {
        super(paint);
        textPaint = new TextPaint(paint);
        baseTextSize = textPaint.getTextSize();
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

    public void setMaxWidth(float maxWidth) {
        // A positive width is clamped so the wrap width is never below one base character height.
        this.maxWidth = maxWidth > 0 ? Math.max(maxWidth, baseTextSize) : maxWidth;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void copyExtra(Shape other) {

    }

    @Override
    public void draw(Canvas canvas, Matrix extraMatrix) {
        float[] data = new float[10];
        extraMatrix.getValues(data);
        float scaleX = data[Matrix.MSCALE_X];
        // Only the matrix's x scale sizes the text. Vertical scale is not applied.
        textPaint.setTextSize(baseTextSize * scaleX);
        textPaint.setFakeBoldText(bold);
        textPaint.setStyle(Paint.Style.FILL);
        if(italic){
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        }else{
            textPaint.setTypeface(Typeface.SANS_SERIF);
        }
        // A width of 0 or less means no wrapping.
        float width = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
        // With a null argument this returns the recommended line spacing. The ratio relates text
        // size to it. With size 20 and spacing 23: 0.87, and (0.87+1)/2 ≈ 0.93, which is
        // slightly tighter than default lines.
        int fontSpacing = textPaint.getFontMetricsInt(null);
        float sizeToSpacingRatio = textPaint.getTextSize() / fontSpacing;
        float lineSpacingMultiplier = (sizeToSpacingRatio + 1) / 2;
        StaticLayout staticLayout;
        // abs keeps the width positive when a negative scale mirrors the canvas.
        int textWidth = Math.abs((int) (width * scaleX));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Both branches use lineSpacingMultiplier with no extra spacing added, so the layout is
            // the same on every API level.
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                    text, 0, text.length(), textPaint, textWidth);
            builder.setLineSpacing(0, lineSpacingMultiplier);
            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, 0, false);
        }
        canvas.save();
        float[] vert = new float[2];
        vert[0] = position.x;
        vert[1] = position.y;
        // The anchor is mapped through the matrix and the canvas is translated there, so the
        // layout's top-left sits at the mapped position.
        extraMatrix.mapPoints(vert);
        canvas.translate(vert[0], vert[1]);
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
