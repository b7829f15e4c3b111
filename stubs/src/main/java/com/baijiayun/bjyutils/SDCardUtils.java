// Stand-in for the maker's storage helper (outside library).
package com.baijiayun.bjyutils;

import java.io.File;

public class SDCardUtils {
    /** Bytes free for this app on the volume that holds path; 0 when it can't be read. */
    public static long getAvailableSize(String path) {
        return path == null ? 0 : new File(path).getUsableSpace();
    }
}
