// Stand-in for the maker's image loader (outside library): cache strategies (this stand-in keeps
// decoded images in memory only).
package com.baijiayun.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
