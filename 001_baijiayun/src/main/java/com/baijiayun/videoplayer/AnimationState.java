/*
 * Three animation states; getAllStates builds a new array holding all of them on each call.
 */
package com.baijiayun.videoplayer;

public enum AnimationState {
    NOT_INIT,
    STATIC,
    ANIM;

    public static AnimationState[] getAllStates() {
        return new AnimationState[]{NOT_INIT, STATIC, ANIM};
    }
}
