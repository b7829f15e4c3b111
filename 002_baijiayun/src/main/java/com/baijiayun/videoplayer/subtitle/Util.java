package com.baijiayun.videoplayer.subtitle;

public final class Util {
    private Util() {
    }

    /**
     * Splits value around regex, keeping trailing empty parts.
     */
    public static String[] split(String value, String regex) {
        return value.split(regex, -1);
    }

    /**
     * Splits value at the first match of regex into at most two parts.
     */
    public static String[] splitAtFirst(String value, String regex) {
        return value.split(regex, 2);
    }
}
