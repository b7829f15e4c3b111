// Stand-in for the maker's livebase library (photoview): told when a drag moves the picture.
package com.baijiayun.livebase.widgets.view.photoview;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
