// Stand-in for the maker's image loader (outside library): how an image is shown (always at once here).
package com.baijiayun.glide.request.transition;

public interface Transition<R> {
}
