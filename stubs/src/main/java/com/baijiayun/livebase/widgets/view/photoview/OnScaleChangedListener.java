// Stand-in for the maker's livebase library (photoview): told when a pinch changes the zoom.
package com.baijiayun.livebase.widgets.view.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
