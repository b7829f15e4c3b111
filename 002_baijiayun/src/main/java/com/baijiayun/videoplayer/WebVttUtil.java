/*
 * Helpers for WebVTT parsing: they turn timestamps into microseconds and percentages into
 * fractions, and check the file header.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.subtitle.Util;

import java.util.regex.Pattern;

public final class WebVttUtil {

    public static final Pattern NOTE_PATTERN = Pattern.compile("^NOTE([ \t].*)?$");

    /**
     * Parses a webvtt timestamp.
     */
    public static long parseTimestamp(String timestamp) throws NumberFormatException {
        // Worked case: "01:02.500" splits into "01:02" and "500". The colon parts fold as
        // 1*60+2=62, which becomes 62000 ms; adding 500 gives 62500, returned as 62500000 µs.
        // Fraction digits are added as a raw millisecond count.
        long value = 0;
        String[] parts = Util.splitAtFirst(timestamp, "\\.");
        String[] subparts = Util.split(parts[0], ":");
        for (String subpart : subparts) {
            value = value * 60 + Long.parseLong(subpart);
        }
        value *= 1000;
        if (parts.length == 2) {
            value += Long.parseLong(parts[1]);
        }
        return value * 1000;
    }

    /**
     * Parses a WebVTT percentage.
     */
    public static float parsePercentage(String s) throws NumberFormatException {
        if (s.endsWith("%")) {
            // "50%" becomes 0.5. Any value without the trailing % throws.
            return Float.parseFloat(s.substring(0, s.length() - 1)) / 100;
        } else {
            throw new NumberFormatException("Percentages must end with %");
        }
    }

    /**
     * Checks whether the given line is a valid WEBVTT file identifier, otherwise an exception is thrown.
     */
    public static void checkWebvttHeader(String header) throws PlayerIOException {
        if (!isWebvttHeader(header)) {
            throw new PlayerIOException("Expected WEBVTT. Got " + header);
        }
    }

    public static boolean isWebvttHeader(String header) {
        // Null gives false, and only the prefix is checked, so "WEBVTT" followed by any text
        // passes.
        return header != null && header.startsWith("WEBVTT");
    }
}
