/*
 * Contract for the playback document list. It exposes the current documents and room doc models,
 * whether an H5 PPT document is present, and streams of list changes, page index, page changes
 * with event, outline lists and a float update. Outline groups come in through
 * handleRoomOutlineList, and destroy and release end it.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.videoplayer.DocumentListModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface DocListVM {
    Flowable<List<DocumentListModel.Document>> getObservableOfDocListChanged();

    Flowable<LPAnimChangeModel> getObservableOfDocPageIndex();

    List<DocumentListModel.Document> getDocList();

    boolean isContainH5PPTDoc();

    List<LPResRoomDocListModel> getListModels();

    void handleRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> roomOutlineList);

    Flowable<LPResRoomDocListModel> getObservableOfPageChangeWithEvent();

    Observable<List<RoomOutlineBean>> getObservableOfRoomOutline();

    Observable<Float> getObservableOfDocUpdate();

    void destroy();

    void release();
}
