package com.baijiayun.videoplayer.listeners;

public interface OnTokenInvalidListener {
    /**
     * The token of videoId was refused. Pass a new token to the callback to load the video again.
     */
    void onTokenInvalid(long videoId, TokenCallback callback);

    interface TokenCallback {
        void onNewToken(String token);
    }
}
