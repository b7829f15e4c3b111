/*
 * Keeps the online user list of a playback room from room-server user signals and republishes it
 * as one ordered list. The constructor subscribes to user-list batches, sorts each user_in into an
 * audience list (students and visitors) or an assistant list, and drops user_out ids from both.
 * After each batch it publishes the full list, plus the last user count if the batch had one. It
 * also empties both lists on the dispatcher's clear-cache signal and asks the server for a first
 * batch of users. getUserCount and getUser index a virtual list of teacher, assistants, current
 * user and audience, and destroy completes both subjects and disposes both subscriptions.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomUserListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.viewmodel.OnlineUserVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class OnlineUserManager extends BaseToolBoxVM implements OnlineUserVM {

    public PublishSubject<List<IUserModel>> onlineUserSubject = PublishSubject.create();
    public PublishSubject<Integer> userCountSubject = PublishSubject.create();

    /**
     * Both lists are synchronized. The clear-cache handler runs on the main thread, while the
     * user-list subscriber runs on whatever thread emits the batch.
     */
    public List<LPUserModel> audienceUsers = Collections.synchronizedList(new Vector<>());
    public List<LPUserModel> assistantUsers = Collections.synchronizedList(new Vector<>());

    public Disposable clearCacheDisposable;

    public Disposable userListDisposable;

    /**
     * Batch size sent once, in the constructor's requestUserMore call.
     */
    public static int userRequestCount = 30;

    public OnlineUserManager(LPSDKContext context, RoomSignalDispatcher rsd) {
        super(context);
        // A user_in of any other type, such as a teacher, lands in neither list. A repeated
        // user_in for the same user adds it a second time.
        userListDisposable = getSdkContext().getRoomServer().getObservableOfUserList().subscribe(userModels -> {
            LPResRoomUserListModel userCountChangeModel = null;
            for (LPResRoomUserListModel userModel : userModels) {
                switch (userModel.messageType) {
                    case "user_in":
                        if (userModel.user.getType() == LPConstants.LPUserType.Student
                                || userModel.user.getType() == LPConstants.LPUserType.Visitor) {
                            audienceUsers.add(userModel.user);
                        } else if (userModel.user.getType() == LPConstants.LPUserType.Assistant) {
                            assistantUsers.add(userModel.user);
                        }
                        break;
                    case "user_out":
                        // The message's user type is not checked here, so the user is removed from
                        // both lists. A user_out signal names the user by its user_id alone.
                        audienceUsers.removeIf(user -> TextUtils.equals(user.getUserId(), userModel.userId));
                        assistantUsers.removeIf(user -> TextUtils.equals(user.getUserId(), userModel.userId));
                        break;
                    case "user_count_change":
                        userCountChangeModel = userModel;
                        break;
                    default:
                        break;
                }
            }
            // Only the last user_count_change of a batch is emitted: counts 12 then 13 in one
            // batch emit just 13.
            if (userCountChangeModel != null) {
                userCountSubject.onNext(userCountChangeModel.userCount);
            }
            // Runs after every batch, even one that changed nothing.
            publishOnlineUsers();
        });

        // The lists are cleared without publishing, so subscribers see the empty state only with
        // the next user batch.
        clearCacheDisposable = rsd.getMockClearCacheSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(mock -> {
            audienceUsers.clear();
            assistantUsers.clear();
        });
        // Sent after both subscriptions are in place.
        getSdkContext().getRoomServer().requestUserMore(userRequestCount);
    }

    @Override
    public void destroy() {
        audienceUsers.clear();
        assistantUsers.clear();
        // After onComplete the subjects emit nothing more, so any later publishOnlineUsers call
        // reaches no subscriber.
        onlineUserSubject.onComplete();
        userCountSubject.onComplete();
        RxUtils.dispose(clearCacheDisposable);
        RxUtils.dispose(userListDisposable);
    }

    @Override
    public Observable<List<IUserModel>> getObservableOfOnlineUser() {
        return onlineUserSubject;
    }

    @Override
    public int getUserCount() {
        // Example: teacher present, current user an online student, 2 assistants and 3 audience
        // give 1 + 1 + 2 + 3 = 7. When the current user is the teacher, the teacher is counted
        // only through the online check.
        int teacherSize = (getSdkContext().getTeacherUser() != null ? 1 : 0);
        // 不包含自己为老师的情况
        if (getSdkContext().getCurrentUser().type == LPConstants.LPUserType.Teacher) {
            teacherSize = 0;
        }
        int meOnlineSize = getSdkContext().getCurrentUser().status == LPConstants.LPUserState.Online ? 1 : 0;
        return teacherSize
                + meOnlineSize
                + audienceUsers.size()
                + assistantUsers.size();
    }

    @Override
    public PublishSubject<Integer> getPublishSubjectUserCount() {
        return userCountSubject;
    }

    @Override
    public IUserModel getUser(int position) {
        // Positions follow the order teacher, assistants, current user if online, then audience.
        // Example with teacher, an online student as current user, 2 assistants and 3 audience:
        // position 5 becomes 4, then 2 after subtracting the assistants, then audience index 1.
        if (position >= getUserCount()) {
            return null;
        }
        int assistantSize = assistantUsers.size();
        boolean startWithTeacher = getSdkContext().getTeacherUser() != null;
        boolean endWithMe = getSdkContext().getCurrentUser().status == LPConstants.LPUserState.Online;
        if (startWithTeacher && getSdkContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            if (position == 0) {
                return getSdkContext().getTeacherUser();
            } else {
                position--;
                if (position < assistantSize) {
                    return assistantUsers.get(position);
                } else {
                    position -= assistantSize;
                    if (position == 0 && endWithMe) {
                        return getSdkContext().getCurrentUser();
                    } else {
                        return endWithMe ? audienceUsers.get(position - 1) : audienceUsers.get(position);
                    }
                }
            }
        } else {
            // This branch has no teacher slot, either because no teacher is known or because the
            // current user is the teacher.
            if (position < assistantSize) {
                return assistantUsers.get(position);
            } else {
                position -= assistantSize;
                if (position == 0 && endWithMe) {
                    return getSdkContext().getCurrentUser();
                } else if (position == 0 && !endWithMe) {
                    // Gives the same result as the final branch for position 0 without the current
                    // user.
                    return audienceUsers.get(position);
                } else {
                    return endWithMe ? audienceUsers.get(position - 1) : audienceUsers.get(position);
                }
            }
        }
    }

    @Override
    public IUserModel getUserById(String userId) {
        // Without a teacher only assistants and audience are searched. The current user is never
        // searched.
        if (getSdkContext().getTeacherUser() != null
                && getSdkContext().getTeacherUser().getUserId().equals(userId)) {
            return getSdkContext().getTeacherUser();
        }
        // The search order is teacher, assistants, then audience, and the first match wins.
        for (LPUserModel userModel : assistantUsers) {
            if (userModel.getUserId().equals(userId)) {
                return userModel;
            }
        }
        for (LPUserModel userModel : audienceUsers) {
            if (userModel.getUserId().equals(userId)) {
                return userModel;
            }
        }
        return null;
    }

    /**
     * Builds the list in the same order as getUser, except that a non-teacher current user is
     * added whatever its online status.
     */
    public final void publishOnlineUsers() {
        List<IUserModel> list = new ArrayList<>();
        // 老师排在第一位
        if (getSdkContext().getTeacherUser() != null && getSdkContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            list.add(getSdkContext().getTeacherUser());
        }
        // 助理其次
        list.addAll(assistantUsers);
        // 然后是自己
        if (getSdkContext().getCurrentUser().type != LPConstants.LPUserType.Teacher) {
            list.add(getSdkContext().getCurrentUser());
        }
        // Takes the current user out of the shared audience list so it is not listed twice. This
        // also lowers the counts used by getUserCount and getUser.
        audienceUsers.remove(getSdkContext().getCurrentUser());
        // 然后是学生
        list.addAll(audienceUsers);
        onlineUserSubject.onNext(list);
    }
}
