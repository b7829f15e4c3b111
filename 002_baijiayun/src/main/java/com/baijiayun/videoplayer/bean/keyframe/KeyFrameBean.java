package com.baijiayun.videoplayer.bean.keyframe;

/**
 * Marker type of the key frame entries (KeyFrameModel.KeyFrameInfo).
 */
public interface KeyFrameBean {
}
