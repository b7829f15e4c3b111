/*
 * Builds a Tencent X5 WebView whose constructors all pass the caller's context through
 * getFixedContext first. As a result, the view is created on a context made by
 * createConfigurationContext from a new default Configuration, rather than on the context it was
 * given.
 */
package com.baijiayun.playback.ppt.animppt;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyle, privateBrowsing);
    }

    // Wraps the context in one built from a fresh default configuration
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(
                        new Configuration());
    }
}
