/*
 * Maps a server-given definition, as an int code or a string keyword, to a fixed set of video
 * definitions plus audio-only.
 */
package com.baijiayun.constant;

import android.text.TextUtils;

/**
 * Each constant's type equals the int that from(int) maps to it, so from(x.getType()) returns x
 * for every constant, including UNKNOWN through the default case.
 */
public enum VideoDefinition {
    UNKNOWN(-1),
    SD(0),
    HD(1),
    SHD(2),
    _720P(3),
    _1080P(4),
    Audio(5);

    private final int type;

    VideoDefinition(int type) {
        this.type = type;
    }


    public static VideoDefinition from(int definition) {
        switch (definition) {
            case 0:
                return SD;
            case 1:
                return HD;
            case 2:
                return SHD;
            case 3:
                return _720P;
            case 4:
                return _1080P;
            case 5:
                return Audio;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Null, empty and unrecognized strings all give HD, never UNKNOWN; matching is case-sensitive,
     * so "Low" also gives HD.
     */
    public static VideoDefinition from(String definition) {
        if (TextUtils.isEmpty(definition)) {
            return HD;
        }
        switch (definition) {
            case "low":
                return SD;
            case "high":
                return HD;
            case "superHD":
                return SHD;
            case "720p":
                return _720P;
            case "1080p":
                return _1080P;
            case "audio":
                return Audio;
            default:
                return HD;
        }
    }

    public int getType() {
        return type;
    }
}
