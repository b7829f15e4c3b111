/*
 * Answers two questions about a VideoItem's playInfo for a chosen VideoDefinition: whether an
 * entry for that definition exists, and which CDNInfo to use for it. isDefinitionAvailable
 * null-checks each entry, while getCdnInfo reads the first element of the entry's cdnList directly
 * and needs such a check to have passed.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.bean.VideoItem;

public class VideoCdnHelper {

    /**
     * Returns false when playInfo is null, when the definition's entry is null, or for a
     * definition with no case; an entry with an empty cdnList still counts as available.
     */
    public static boolean isDefinitionAvailable(VideoItem videoItem, VideoDefinition videoDefinition) {
        boolean isAvailable = true;
        if (videoItem.playInfo == null) {
            return false;
        }
        switch (videoDefinition) {
            case HD:
                if (videoItem.playInfo.high == null) {
                    isAvailable = false;
                }
                break;
            case SD:
                if (videoItem.playInfo.low == null) {
                    isAvailable = false;
                }
                break;
            case SHD:
                if (videoItem.playInfo.superHD == null) {
                    isAvailable = false;
                }
                break;
            case _720P:
                if (videoItem.playInfo._720p == null) {
                    isAvailable = false;
                }
                break;
            case _1080P:
                if (videoItem.playInfo._1080p == null) {
                    isAvailable = false;
                }
                break;
            case Audio:
                if (videoItem.playInfo.audio == null) {
                    isAvailable = false;
                }
                break;
            default:
                isAvailable = false;
                break;
        }
        return isAvailable;
    }

    public static CDNInfo getCdnInfo(VideoItem videoItem, VideoDefinition videoDefinition) {
        // Returns element 0 of the matching entry's cdnList; a null entry throws
        // NullPointerException and an empty list throws ArrayIndexOutOfBoundsException.
        switch (videoDefinition) {
            case HD:
                return videoItem.playInfo.high.cdnList[0];
            case SD:
                return videoItem.playInfo.low.cdnList[0];
            case SHD:
                return videoItem.playInfo.superHD.cdnList[0];
            case _720P:
                return videoItem.playInfo._720p.cdnList[0];
            case _1080P:
                return videoItem.playInfo._1080p.cdnList[0];
            case Audio:
                return videoItem.playInfo.audio.cdnList[0];
        }
        // A definition with no case falls back to the high entry's first CDN.
        return videoItem.playInfo.high.cdnList[0];
    }
}
