// Stand-in for the maker's image loader (outside library): request options.
package com.baijiayun.glide.request;

import com.baijiayun.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    /** This stand-in keeps decoded images in its memory cache whatever the strategy. */
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }
}
