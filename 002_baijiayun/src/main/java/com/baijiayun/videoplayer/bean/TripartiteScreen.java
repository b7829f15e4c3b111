package com.baijiayun.videoplayer.bean;

/**
 * The "tripartite_screen" object of a video item. The SDK reads none of its values.
 */
public class TripartiteScreen {
}
