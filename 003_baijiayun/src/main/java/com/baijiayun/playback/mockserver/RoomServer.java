/*
 * Declares the room-server side of playback as RxJava streams, covering document, shape, user and
 * message lists, document updates, custom-cast and broadcast cache and receive events, notices,
 * questions, media, presenter changes and cache clearing. It also declares three request methods:
 * one for notices, one for a document's shapes by page and one for more users by count.
 */
package com.baijiayun.playback.mockserver;

import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPMediaModel;
import com.baijiayun.playback.bean.models.LPMessageModel;
import com.baijiayun.playback.bean.models.LPPresenterChangeModel;
import com.baijiayun.playback.bean.models.LPQuestionPubModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResModel;
import com.baijiayun.playback.bean.models.LPQuestionSendModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomUserListModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface RoomServer {

  /**
   * List and JSON streams are Flowable, which supports backpressure in RxJava 2. Notice, question,
   * media and presenter streams are plain Observable without it.
   */
  Flowable<List<LPResRoomDocListModel>> getObservableOfDocList();

  Flowable<List<LPResRoomShapeListModel>> getObservableOfShapeList();

  Flowable<List<LPResRoomUserListModel>> getObservableOfUserList();

  Flowable<List<LPMessageModel>> getObservableOfMessageList();

  Flowable<LPJsonModel> getObservableOfDocUpdate();

  Flowable<LPJsonModel> getObservableOfCustomCastCache();

  Flowable<LPJsonModel> getObservableOfCustomCastReceive();

  Observable<LPResRoomNoticeModel> getObservableOfNotice();

  Flowable<LPJsonModel> getObservableOfBroadcastCache();

  Flowable<LPJsonModel> getObservableOfBroadcastReceive();

  Observable<LPResRoomNoticeModel> getObservableOfNoticeChange();

  Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes();

  Observable<LPQuestionSendModel> getObservableOfQuestionSendRes();

  Observable<LPQuestionPubModel> getObservableOfQuestionPub();

  Observable<LPMediaModel> getObservableOfMedia();

  Observable<LPMediaModel> getObservableOfMediaExt();

  Observable<LPMediaModel> getObservableOfMediaRepublish();

  Observable<LPPresenterChangeModel> getObservableOfPresenterChange();

  /**
   * Two cache-clearing streams follow, with the same model type, so subscribers tell them apart
   * only by which stream they subscribe to.
   */
  Flowable<LPMockClearCacheModel> getObservableOfMockClearCache();

  Flowable<LPMockClearCacheModel> getObservableOfMockClearMessageOnly();

  void requestNotice();

  /**
   * Takes a document id and a page index.
   */
  void requestShapeAll(String docId, int page);

  /**
   * Takes how many more users to request.
   */
  void requestUserMore(int count);

}
