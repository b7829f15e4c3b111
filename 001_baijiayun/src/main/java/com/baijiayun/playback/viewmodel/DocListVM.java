/*
 * Contract for the playback document-list view model. getDocList and getListModels return current
 * data, while RxJava Flowables and Observables push document-list changes, page-index animation
 * changes, page-change events, room outlines and a Float update value. handleRoomOutlineList takes
 * outline data in.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.videoplayer.DocumentList;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface DocListVM {

    Flowable<List<DocumentList.DocumentInfo>> getObservableOfDocListChanged();

    Flowable<LPAnimChangeModel> getObservableOfDocPageIndex();

    List<DocumentList.DocumentInfo> getDocList();

    boolean isContainH5PPTDoc();

    List<LPResRoomDocListModel> getListModels();


    void handleRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> roomOutlineList);

    Flowable<LPResRoomDocListModel> getObservableOfPageChangeWithEvent();

    Observable<List<RoomOutlineBean>> getObservableOfRoomOutline();

    Observable<Float> getObservableOfDocUpdate();

    void destroy();

    void release();
}
