package com.baijiayun.videoplayer;

/**
 * NOT_INIT 默认状态
 * STATIC 静态显隐
 * ANIM 动画显隐
 */

public enum DisplayState {
    NOT_INIT, STATIC, ANIM
}
