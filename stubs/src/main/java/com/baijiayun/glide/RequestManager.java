// Stand-in for the maker's image loader (outside library): starts and clears image requests.
package com.baijiayun.glide;

import android.graphics.Bitmap;

import com.baijiayun.glide.request.target.Target;

public class RequestManager {
    private final Glide glide;

    RequestManager(Glide glide) {
        this.glide = glide;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(glide);
    }

    /** Drops the target's request: no result reaches it afterwards; it gets onLoadCleared. */
    public void clear(Target<?> target) {
        if (target != null) {
            glide.clear(target);
        }
    }
}
