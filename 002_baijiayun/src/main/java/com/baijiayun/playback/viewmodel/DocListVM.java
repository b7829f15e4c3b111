/*
 * Contract for a view model over the playback document list. It offers snapshots (getDocList,
 * getListModels) and RxJava streams for list changes, page index changes, page changes with
 * events, room outline lists and document updates. Outline data comes in through
 * handleRoomOutlineList, and destroy and release end its use.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.videoplayer.PlaybackDocListVM;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface DocListVM {

    Flowable<List<PlaybackDocListVM.DocInfo>> getObservableOfDocListChanged();

    List<PlaybackDocListVM.DocInfo> getDocList();

    List<LPResRoomDocListModel> getListModels();

    /**
     * true  -> h5ppt animppt
     * false -> old
     */
    boolean isContainH5PPTDoc();

    Flowable<LPAnimChangeModel> getObservableOfDocPageIndex();

    void handleRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> list);

    Flowable<LPResRoomDocListModel> getObservableOfPageChangeWithEvent();

    Observable<List<RoomOutlineBean>> getObservableOfRoomOutline();

    Observable<Float> getObservableOfDocUpdate();

    void destroy();

    void release();
}
