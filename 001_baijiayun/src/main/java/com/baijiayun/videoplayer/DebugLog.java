/*
 * Writes info-level messages to the "SAEngine" java.util.logging logger only while the static
 * debugEnabled switch is on; a null message is logged as an empty string.
 */
package com.baijiayun.videoplayer;

import java.util.logging.Logger;

public class DebugLog {

    public static boolean debugEnabled;

    public static Logger getLogger() {
        return Logger.getLogger("SAEngine");
    }

    public static void logDebug(String log) {
        if (debugEnabled)
            getLogger().info(log == null ? "" : log);
    }
}
