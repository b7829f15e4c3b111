/*
 * Display shapes: fixed 16:9 or 4:3, three parent-based fits, or the video's original size.
 */
package com.baijiayun.videoplayer.render;

public enum AspectRatio {
    AspectRatio_16_9,
    AspectRatio_4_3,
    AspectRatio_MATCH_PARENT,
    AspectRatio_FILL_PARENT,
    AspectRatio_FIT_PARENT,
    AspectRatio_ORIGIN,
}
