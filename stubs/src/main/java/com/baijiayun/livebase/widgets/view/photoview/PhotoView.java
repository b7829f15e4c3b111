// Stand-in for the maker's livebase library (photoview): PhotoView, an ImageView whose picture can be
// zoomed and moved by touch or by code; the work is done by its PhotoViewAttacher.
package com.baijiayun.livebase.widgets.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attacher = new PhotoViewAttacher(this);
        setScaleType(ScaleType.MATRIX);
        attacher.update();
    }

    public PhotoViewAttacher getAttacher() { return attacher; }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) attacher.update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) attacher.update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) attacher.update();
        return changed;
    }

    public float getScale() { return attacher.getScale(); }

    public void setZoomable(boolean zoomable) { attacher.setZoomable(zoomable); }

    public void setScaleAndTranslate(float scale, float focusXFraction, float focusYFraction, int x, int y) {
        attacher.setScaleAndTranslate(scale, focusXFraction, focusYFraction, x, y);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) { attacher.setOnDoubleTapListener(listener); }

    public void setOnViewTapListener(OnViewTapListener listener) { attacher.setOnViewTapListener(listener); }

    public void setOnViewDragListener(OnViewDragListener listener) { attacher.setOnViewDragListener(listener); }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) { attacher.setOnScaleChangeListener(listener); }

    public void setFlingFinishListener(PhotoViewAttacher.FlingFinishListener listener) { attacher.setFlingFinishListener(listener); }
}
