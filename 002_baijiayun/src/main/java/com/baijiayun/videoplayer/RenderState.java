/*
 * Defines three plain rendering states, NOT_INIT, STATIC and ANIM, with no fields or behaviour.
 */
package com.baijiayun.videoplayer;

public enum RenderState {
        NOT_INIT,
        STATIC,
        ANIM
    }
