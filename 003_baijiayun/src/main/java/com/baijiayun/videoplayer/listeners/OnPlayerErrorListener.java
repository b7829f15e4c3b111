/*
 * Callback that receives an LPError when the player reports a failure.
 */
package com.baijiayun.videoplayer.listeners;

import com.baijiayun.livebase.context.LPError;

public interface OnPlayerErrorListener {
    void onError(LPError error);
}
