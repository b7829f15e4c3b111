/*
 * Pairs a user with a boolean override flag.
 */
package com.baijiayun.playback.bean.models.imodels;

import com.baijiayun.livebase.models.imodels.IUserModel;

public interface IUserInModel {
    IUserModel getUser();
    boolean isOverride();
}
