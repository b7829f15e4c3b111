/*
 * Checks whether a VideoItem carries play data for a given definition and picks the first CDN
 * entry for it. isDefinitionAvailable is the guard for getCdnInfo, which does no null checks of
 * its own.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.bean.VideoItem;

public class VideoDefinitionUtils {
    public static boolean isDefinitionAvailable(VideoItem item,VideoDefinition definition){
        if(item.playInfo==null)
            return false;
        // Each known definition maps to one playInfo field, e.g. SD to low, HD to high and SHD to
        // superHD; a null field or an unlisted definition gives false.
        switch (definition){
            case SHD:
                if(item.playInfo.superHD==null){
                    return false;
                }

                break;
            case HD:
                if(item.playInfo.high==null){
                    return false;
                }
                break;

            case Audio:
                if(item.playInfo.audio==null){
                    return false;
                }
                break;
            case SD:
                if(item.playInfo.low==null){
                    return false;
                }
                break;
            case _720P:
                if(item.playInfo._720p==null){
                    return false;
                }
                break;
            case _1080P:
                if(item.playInfo._1080p==null){
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns entry 0 of the chosen quality's cdnList. A definition without a case falls back to
     * high, and an empty cdnList throws ArrayIndexOutOfBoundsException.
     */
    public static CDNInfo getCdnInfo(VideoItem videoItem, VideoDefinition definition) {
        switch (definition) {
            case SD:
                return videoItem.playInfo.low.cdnList[0];
            case HD:
                return videoItem.playInfo.high.cdnList[0];
            case SHD:
                return videoItem.playInfo.superHD.cdnList[0];
            case _720P:
                return videoItem.playInfo._720p.cdnList[0];
            case _1080P:
                return videoItem.playInfo._1080p.cdnList[0];
            case Audio:
                return videoItem.playInfo.audio.cdnList[0];
            default:
                return videoItem.playInfo.high.cdnList[0];

        }
    }
}
