/*
 * Contract for the playback chat model. Callers read messages by position up to getMessageCount,
 * subscribe to list-change and received-message streams, and set expressions that are read back as
 * a string map.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public interface ChatVM {

    void setMessagePoolSize(int size);

    int getMessageCount();

    IMessageModel getMessage(int position);

    Observable<List<IMessageModel>> getObservableOfNotifyDataChange();

    Observable<List<IMessageModel>> getObservableOfMessageReceived();

    void setExpressions(List<LPExpressionModel> expressions);

    HashMap<String, String> getExpressions();

    void destroy();

    void release();
}
