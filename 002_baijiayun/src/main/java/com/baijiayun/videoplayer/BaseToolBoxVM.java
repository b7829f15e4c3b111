package com.baijiayun.videoplayer;

import com.baijiayun.playback.context.LPSDKContext;

import io.reactivex.disposables.CompositeDisposable;

/**
 * SDK VM基类
 */
public class BaseToolBoxVM {
    public LPSDKContext sdkContext;
    public CompositeDisposable disposables = new CompositeDisposable();

    public BaseToolBoxVM(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public final LPSDKContext getSdkContext() {
        return sdkContext;
    }

    public void clearDisposables() {
        // clear disposes current subscriptions but leaves the composite usable for new ones.
        disposables.clear();
    }

    /**
     * Ends the subscriptions for good; the composite takes no new ones afterwards.
     */
    public void dispose() {
        disposables.dispose();
    }
}
