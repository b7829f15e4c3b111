// Stand-in for the maker's livebase library: IUserModel, a room user as the SDK's API hands it out.
package com.baijiayun.livebase.models.imodels;

import com.baijiayun.livebase.context.LPConstants;

public interface IUserModel {
    String getUserId();

    LPConstants.LPUserType getType();
}
