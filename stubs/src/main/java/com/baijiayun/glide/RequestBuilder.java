// Stand-in for the maker's image loader (outside library): one image request being built.
package com.baijiayun.glide;

import com.baijiayun.glide.request.RequestOptions;
import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.target.Target;
import com.baijiayun.glide.request.transition.Transition;

public class RequestBuilder<T> {
    private final Glide glide;
    private String model;

    RequestBuilder(Glide glide) {
        this.glide = glide;
    }

    public RequestBuilder<T> load(String url) {
        model = url;
        return this;
    }

    /** Decoded images are kept in the memory cache whatever the options say. */
    public RequestBuilder<T> apply(RequestOptions options) {
        return this;
    }

    /** Loads the image and hands it to target on the main thread (a later request replaces this one). */
    public <Y extends Target<T>> Y into(Y target) {
        glide.load(model, target);
        return target;
    }

    /** Loads the image into the cache only. */
    public Target<T> preload() {
        return into(new SimpleTarget<T>() {
            @Override
            public void onResourceReady(T resource, Transition<? super T> transition) {
            }
        });
    }
}
