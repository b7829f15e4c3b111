// Stand-in for the maker's livebase library: AliYunLogHelper, the client of the remote log service.
// It keeps the context it is given (domain, user agent, user, video or room, upload URL and level)
// and writes each entry, tagged with that context, to android.util.Log; nothing leaves the device.
package com.baijiayun.livebase.network.alilog;

import android.util.Log;

public class AliYunLogHelper {
    private static final String TAG = "AliYunLog";
    private static final AliYunLogHelper INSTANCE = new AliYunLogHelper();

    private String customDomain, userAgent, userName, userId, videoId, roomId, sessionId, uploadUrl;
    private int liveType, level;

    public static AliYunLogHelper getInstance() { return INSTANCE; }

    public void addDebugLog(String msg) { Log.d(TAG, context() + msg); }

    public void addErrorLog(String msg) { Log.e(TAG, context() + msg); }

    public void setCustomDomain(String customDomain) { this.customDomain = customDomain; }

    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }

    public void setUserInfo(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
    }

    /** Where the entries would be uploaded, and the level the partner configured. */
    public void setConfig(String uploadUrl, int level) {
        this.uploadUrl = uploadUrl;
        this.level = level;
    }

    public AliYunLogHelper setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public AliYunLogHelper setPlaybackRoomInfo(String roomId, String sessionId) {
        this.roomId = roomId;
        this.sessionId = sessionId;
        return this;
    }

    public AliYunLogHelper setLiveType(int liveType) {
        this.liveType = liveType;
        return this;
    }

    /** Ends the session: the video and room context is dropped. */
    public void onDestroy() {
        videoId = roomId = sessionId = null;
        liveType = 0;
    }

    private String context() {
        StringBuilder sb = new StringBuilder("[");
        if (videoId != null) sb.append("video=").append(videoId).append(' ');
        if (roomId != null) sb.append("room=").append(roomId).append('/').append(sessionId).append(' ');
        if (userId != null) sb.append("user=").append(userId).append(' ');
        return sb.append("type=").append(liveType).append("] ").toString();
    }
}
