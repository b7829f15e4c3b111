/*
 * Callback contract for player errors: the error code arrives as what, and further details arrive
 * in the bundle.
 */
package com.baijiayun.videoplayer.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    int ERROR_EVENT_COMMON = -88011;
    int ERROR_EVENT_VIDEO_LAG = -88020;
    int ERROR_EVENT_VIDEO_NORMAL = -88021;
    int ERROR_EVENT_HTTP_ERROR = -88019;

    void onErrorEvent(int what, Bundle bundle);
}
