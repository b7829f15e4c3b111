// Stand-in for the maker's Kotlin extension helpers (outside library), as their static form.
package com.baijiayun.bjyutils.kt;

import android.content.res.Resources;

public final class UtilsKt {
    /** dp to pixels with the system display density. */
    public static int getDp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
