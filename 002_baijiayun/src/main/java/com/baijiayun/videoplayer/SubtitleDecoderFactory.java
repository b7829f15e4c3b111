/*
 * Maps a subtitle format name to a decoder: "vtt" yields a new WebVttDecoder, and any other value,
 * including null, yields null, which callers must check.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.subtitle.SubtitleDecoder;
import com.baijiayun.videoplayer.subtitle.webvtt.WebVttDecoder;

public class SubtitleDecoderFactory {
    public static SubtitleDecoder createDecoder(String format) {
        if ("vtt".equals(format)) {
            return new WebVttDecoder();
        }
        return null;
    }
}
