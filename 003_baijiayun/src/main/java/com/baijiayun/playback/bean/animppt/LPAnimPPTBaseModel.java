/*
 * Pairs an event name with its raw Gson JsonObject payload, left unparsed.
 */
package com.baijiayun.playback.bean.animppt;

import com.google.gson.JsonObject;

public class LPAnimPPTBaseModel {

    /**
     * 指定事件名称
     */
    public String name;

    // JSON数据
    public JsonObject data;

}
