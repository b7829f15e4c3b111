// Stand-in for the maker's livebase library (photoview): PhotoViewAttacher. It fits the picture into
// the view, then applies a zoom (1x to 3x) and a move kept within the view, from pinch, drag and
// double tap or from setScaleAndTranslate, through the ImageView's image matrix.
package com.baijiayun.livebase.widgets.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

    public interface FlingFinishListener {
        void onFlingFinish(float velocityX, float velocityY);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix(), suppMatrix = new Matrix(), drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomable = true, doubleTapScaleEnable = true;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private OnViewTapListener viewTapListener;
    private OnViewDragListener dragListener;
    private OnScaleChangedListener scaleListener;
    private FlingFinishListener flingListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = clamp(scale * detector.getScaleFactor()) / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                if (scaleListener != null) scaleListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomable || scaleDetector.isInProgress()) return false;
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                if (dragListener != null) dragListener.onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // No fling animation: the picture stays where the drag left it.
                if (zoomable && flingListener != null) flingListener.onFlingFinish(velocityX, velocityY);
                return zoomable;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e)) return true;
                if (viewTapListener != null) viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) return doubleTapListener.onDoubleTap(e);
                if (!zoomable || !doubleTapScaleEnable) return false;
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) return false;
        if (zoomable) scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Fits the (new) picture into the view again, at zoom 1. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        apply();
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) update();
    }

    public void setDoubleTapScaleEnable(boolean enable) { doubleTapScaleEnable = enable; }

    /** Zooms to scale around the point at the given fractions of the view, then moves by (x, y) pixels. */
    public void setScaleAndTranslate(float scale, float focusXFraction, float focusYFraction, int x, int y) {
        float s = clamp(scale);
        suppMatrix.setScale(s, s, focusXFraction * imageView.getWidth(), focusYFraction * imageView.getHeight());
        suppMatrix.postTranslate(x, y);
        apply();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) { doubleTapListener = listener; }

    public void setOnViewTapListener(OnViewTapListener listener) { viewTapListener = listener; }

    public void setOnViewDragListener(OnViewDragListener listener) { dragListener = listener; }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) { scaleListener = listener; }

    public void setFlingFinishListener(FlingFinishListener listener) { flingListener = listener; }

    private static float clamp(float scale) { return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)); }

    /** Keeps the picture over the view (centred on an axis where it is smaller), then shows it. */
    private void apply() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            suppMatrix.postTranslate(shift(rect.left, rect.right, imageView.getWidth()), shift(rect.top, rect.bottom, imageView.getHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
