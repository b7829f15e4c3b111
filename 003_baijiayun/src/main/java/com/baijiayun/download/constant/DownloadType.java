/*
 * Two constants that tell apart the kinds of content a download can hold: plain video or playback.
 */
package com.baijiayun.download.constant;

public enum DownloadType {
    VIDEO, PLAYBACK
}
