/*
 * Single-method callback that receives a list of VideoQuizListModel.VideoQuizModel entries through
 * init.
 */
package com.baijiayun.videoplayer.listeners;

import com.baijiayun.videoplayer.bean.VideoQuizListModel;

import java.util.List;

public interface OnVideoQuizListUpdateListener {
    void init(List<VideoQuizListModel.VideoQuizModel> list);
}
