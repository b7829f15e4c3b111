/*
 * Declares four callbacks, one for each network connection state.
 */
package com.baijiayun.download;

/*
* 网络变化时的回调类
* */
public interface OnNetChangeListener {
    void onWifi();

    void onMobile();

    void onDisConnect();

    void onNoAvailable();
}
