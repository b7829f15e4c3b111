// Stand-in for the maker's livebase library: LPUserModel, a room user as read from the signals' user JSON
// ("id", "name", "number", "type", "status", "end_type"; the enum codes go through PBJsonUtils' adapters).
package com.baijiayun.livebase.models;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

public class LPUserModel extends LPDataModel implements IUserModel {
    @SerializedName("id")
    public String userId;
    public String name;
    public String number;
    public LPConstants.LPUserType type;
    public LPConstants.LPUserState status;
    @SerializedName("end_type")
    public LPConstants.LPEndType endType;

    public LPUserModel() {
    }

    public LPUserModel(String number) {
        this.number = number;
    }

    @Override
    public String getUserId() { return userId; }

    @Override
    public LPConstants.LPUserType getType() { return type; }

    /**
     * One user is one id: OnlineUserManager.publishOnlineUsers removes the current user from the
     * audience by it, so a signal's user with the current user's id is not listed twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LPUserModel) || userId == null) return false;
        return userId.equals(((LPUserModel) o).userId);
    }

    @Override
    public int hashCode() { return userId == null ? System.identityHashCode(this) : userId.hashCode(); }
}
