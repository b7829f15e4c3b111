// Stand-in for the maker's livebase library (photoview): told of a single tap on the view.
package com.baijiayun.livebase.widgets.view.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
