// Stand-in for the maker's livebase library: AliCloudImageUtil, which asks the image CDN (OSS image
// processing) for a resized copy of a picture.
package com.baijiayun.livebase.utils;

public class AliCloudImageUtil {

    /** url with a resize request (mode such as "m_lfit", width, height); local and already processed URLs stay as they are. */
    public static String getScaledUrl(String url, String mode, int width, int height) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")) || url.contains("x-oss-process=")) return url;
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize," + mode + ",w_" + width + ",h_" + height;
    }
}
