// Stand-in for the maker's log helper (outside library): writes to android.util.Log while enabled.
package com.baijiayun.bjyutils.log;

import android.util.Log;

public class LPLogger {
    private static final String TAG = "LPLogger";
    public static boolean enable;
    /** Lowest priority written; LogUtil.init sets it. */
    static int level = Log.VERBOSE;

    public static void d(String msg) { log(Log.DEBUG, TAG, msg); }
    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg); }
    public static void e(String msg) { log(Log.ERROR, TAG, msg); }
    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg); }
    public static void v(String msg) { log(Log.VERBOSE, TAG, msg); }
    public static void v(String tag, String msg) { log(Log.VERBOSE, tag, msg); }
    public static void w(String tag, String msg) { log(Log.WARN, tag, msg); }

    private static void log(int priority, String tag, String msg) {
        if (enable && priority >= level) {
            Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
