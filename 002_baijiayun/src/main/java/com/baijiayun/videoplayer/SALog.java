/*
 * Logs to the java.util.logging logger named SAEngine, only while the static debug flag is set; a
 * null message logs as empty.
 */
package com.baijiayun.videoplayer;

import java.util.logging.Logger;

public class SALog {
    public static boolean debug = false;

    public static Logger getLogger() {
        return Logger.getLogger("SAEngine");
    }

    public static void log(String msg) {
        if (debug) {
            if (msg == null) msg = "";
            getLogger().info(msg);
        }
    }
}
