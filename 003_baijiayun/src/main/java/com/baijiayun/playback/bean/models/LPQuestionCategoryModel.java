package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPDataModel;

/**
 * No SerializedName, so Gson maps the keys total, pub and reply by field name.
 */
public class LPQuestionCategoryModel extends LPDataModel {

    // "pub": 1,        //广播
    // "reply": 8,      //回复
    // "total": 9       //问题总数
    public int total, pub, reply;
}
