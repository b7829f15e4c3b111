/*
 * Contract for online users: a stream of the list and its count, plus lookup by position or user
 * id.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.livebase.models.imodels.IUserModel;

import io.reactivex.Observable;

import java.util.List;

public interface OnlineUserVM {

    Observable<List<IUserModel>> getObservableOfOnlineUser();

    Observable<Integer> getPublishSubjectUserCount();

    int getUserCount();

    IUserModel getUser(int position);

    IUserModel getUserById(String userId);

    void destroy();
}
