// Stand-in for the maker's log set-up (outside library): keeps the lowest priority LPLogger writes.
package com.baijiayun.bjyutils.log;

import android.content.Context;

public class LogUtil {
    public static void init(Context context, int level, boolean writeFile, boolean console) {
        LPLogger.level = level;
    }
}
