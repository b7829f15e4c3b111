/*
 * Adds no fields; both constructors pass straight through to LPUserModel.
 */
package com.baijiayun.playback.bean.models;

import com.baijiayun.livebase.models.LPUserModel;

public class LPMessageUserModel extends LPUserModel {

    public LPMessageUserModel(String number) {
        super(number);
    }

    public LPMessageUserModel() {
        super();
    }
}
