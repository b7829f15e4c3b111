/*
 * Serves a recorded room's signals through the room and chat server interfaces. Each getter builds
 * one stream bound to a signal type name on its first call and caches it, so every caller shares
 * that instance. The request methods forward to the SAEngine handed to SignalWsServer. Streams
 * come in three kinds: Observables from LPObservable, Flowables from LPFlowable, and Flowables
 * built directly with Flowable.create and buffered backpressure. Only some streams switch to the
 * Android main thread; the rest deliver on the emitting thread, and RoomSignalDispatcher adds its
 * own observeOn for custom casts and doc updates.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.utils.LPFlowable;
import com.baijiayun.livebase.utils.LPObservable;
import com.baijiayun.livebase.utils.LPWSResponseEmitter;
import com.baijiayun.livebase.utils.LPWSResponseEmitterFlowable;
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
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class WsRoomServer extends SignalWsServer implements RoomServer, ChatServer {

    /**
     * The engine goes to SignalWsServer, which registers this server as the engine's signal
     * listener.
     */
    public WsRoomServer(SAEngine engine) {
        super(engine);
    }

    /**
     * Each field caches one stream and stays null until its getter first runs.
     */
    public Observable<LPMediaModel> mediaPublishObservable;
    public Observable<LPMediaModel> mediaRepublishObservable;
    public Observable<LPMediaModel> mediaPublishExtObservable;
    public Observable<LPPresenterChangeModel> presenterChangeObservable;

    public Flowable<LPJsonModel> broadcastCacheFlowable;
    public Flowable<LPJsonModel> broadcastReceiveFlowable;
    public Flowable<LPMockClearCacheModel> mockClearCacheFlowable;
    public Flowable<LPMockClearCacheModel> mockClearMessageOnlyFlowable;
    public Flowable<List<LPResRoomDocListModel>> docListFlowable;
    public Flowable<List<LPResRoomShapeListModel>> shapeListFlowable;
    public Flowable<List<LPResRoomUserListModel>> userListFlowable;
    public Flowable<List<LPMessageModel>> messageListFlowable;

    public Observable<LPResRoomNoticeModel> noticeChangeObservable;
    public Observable<LPResRoomNoticeModel> noticeObservable;
    public Observable<LPQuestionPullResModel> questionPullResObservable;
    public Observable<LPQuestionSendModel> questionSendResObservable;
    public Observable<LPQuestionPubModel> questionPubObservable;

    public Flowable<LPJsonModel> customCastCacheFlowable;
    public Flowable<LPJsonModel> customCastReceiveFlowable;
    public Flowable<LPJsonModel> docUpdateFlowable;

    @Override
    public Observable<LPMediaModel> getObservableOfMedia() {
        // Built on the first call and then reused, so every subscriber shares one stream of
        // media_publish signals parsed into LPMediaModel. No scheduler is set, so items arrive on
        // the emitting thread.
        if (mediaPublishObservable == null) {
            mediaPublishObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPMediaModel.class,
                            "media_publish"
                    ));
        }
        return mediaPublishObservable;
    }

    @Override
    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        // Uses the same lazy pattern as the media stream, for presenter_change signals.
        if (presenterChangeObservable == null) {
            presenterChangeObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPPresenterChangeModel.class,
                            "presenter_change"
                    ));
        }
        return presenterChangeObservable;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaRepublish() {
        // media_republish signals use the same model class as media_publish but have a separate
        // cached stream.
        if (mediaRepublishObservable == null) {
            mediaRepublishObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPMediaModel.class,
                            "media_republish"
                    ));
        }
        return mediaRepublishObservable;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaExt() {
        // media_publish_ext likewise gets its own stream of LPMediaModel.
        if (mediaPublishExtObservable == null) {
            mediaPublishExtObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPMediaModel.class,
                            "media_publish_ext"
                    ));
        }
        return mediaPublishExtObservable;
    }

    @Override
    public void requestUserMore(int count) {
        // The recorded class has no pages: the users present at the current time are sent again.
        getEngine().requestAllUsers();
    }

    @Override
    public void requestNotice() {
        getEngine().requestAnnouncement();
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearCache() {
        // A Flowable built with LPFlowable; RoomSignalDispatcher subscribes to it through
        // onBackpressureBuffer and forwards each model.
        if (mockClearCacheFlowable == null) {
            mockClearCacheFlowable = LPFlowable
                    .create(new LPWSResponseEmitterFlowable<>(
                            this,
                            LPMockClearCacheModel.class,
                            "mock_clear_cache"
                    ));
        }
        return mockClearCacheFlowable;
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearMessageOnly() {
        // mock_clear_message_only signals share the mock clear model class but have their own
        // cached stream.
        if (mockClearMessageOnlyFlowable == null) {
            mockClearMessageOnlyFlowable = LPFlowable
                    .create(new LPWSResponseEmitterFlowable<>(
                            this,
                            LPMockClearCacheModel.class,
                            "mock_clear_message_only"
                    ));
        }
        return mockClearMessageOnlyFlowable;
    }

    @Override
    public void requestShapeAll(String docId, int page) {
        getEngine().requestDocShapes(docId, page);
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastCache() {
        if (broadcastCacheFlowable == null) {
            // observeOn is applied once, when the stream is built, so the cached instance already
            // delivers on the main thread, and RoomSignalDispatcher handles broadcasts there.
            // broadcast_cache_res is also one of the two types SignalFilter collects.
            broadcastCacheFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPJsonModel.class,
                    "broadcast_cache_res"
            )).observeOn(AndroidSchedulers.mainThread());
        }
        return broadcastCacheFlowable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastReceive() {
        if (broadcastReceiveFlowable == null) {
            // Live broadcasts are delivered on the main thread, like the cached ones.
            broadcastReceiveFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPJsonModel.class,
                    "broadcast_receive"
            )).observeOn(AndroidSchedulers.mainThread());
        }
        return broadcastReceiveFlowable;
    }

    @Override
    public Flowable<List<LPResRoomDocListModel>> getObservableOfDocList() {
        if (docListFlowable == null) {
            // The emitter receives the element class while the stream carries lists. This matches
            // dispatchSignals in SignalWsServer, which parses every signal of a type and hands the
            // whole list to the listener in one call.
            docListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPResRoomDocListModel.class,
                    "doc_list"
            )).observeOn(AndroidSchedulers.mainThread());
        }
        return docListFlowable;
    }

    @Override
    public Flowable<List<LPResRoomShapeListModel>> getObservableOfShapeList() {
        if (shapeListFlowable == null) {
            // shape_list signals arrive as lists of LPResRoomShapeListModel, the type
            // WhiteboardShapeReceiver filters by document and page.
            shapeListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPResRoomShapeListModel.class,
                    "shape_list"
            )).observeOn(AndroidSchedulers.mainThread());
        }
        return shapeListFlowable;
    }

    @Override
    public Flowable<List<LPResRoomUserListModel>> getObservableOfUserList() {
        if (userListFlowable == null) {
            // User lists follow the same list-on-main-thread pattern as document lists.
            userListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPResRoomUserListModel.class,
                    "user_list"
            )).observeOn(AndroidSchedulers.mainThread());
        }
        return userListFlowable;
    }

    @Override
    public Flowable<List<LPMessageModel>> getObservableOfMessageList() {
        if (messageListFlowable == null) {
            // Chat message lists follow the same pattern for message_list.
            messageListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPMessageModel.class,
                    "message_list"
            )).observeOn(AndroidSchedulers.mainThread());
        }
        return messageListFlowable;
    }

    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        if (noticeChangeObservable == null) {
            // Both notice Observables move to the main thread, unlike the question Observables
            // below.
            noticeChangeObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPResRoomNoticeModel.class,
                            "notice_change"
                    )).observeOn(AndroidSchedulers.mainThread());
        }
        return noticeChangeObservable;
    }

    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNotice() {
        if (noticeObservable == null) {
            // notice_res signals get their own stream, apart from notice_change, and both are
            // parsed into LPResRoomNoticeModel.
            noticeObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPResRoomNoticeModel.class,
                            "notice_res"
                    )).observeOn(AndroidSchedulers.mainThread());
        }
        return noticeObservable;
    }

    @Override
    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        if (questionPullResObservable == null) {
            // The three question streams are plain Observables without a scheduler.
            questionPullResObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPQuestionPullResModel.class,
                            "question_pull_res"
                    ));
        }
        return questionPullResObservable;
    }

    @Override
    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        if (questionSendResObservable == null) {
            questionSendResObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPQuestionSendModel.class,
                            "question_send_res"
                    ));
        }
        return questionSendResObservable;
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        if (questionPubObservable == null) {
            questionPubObservable = LPObservable
                    .create(new LPWSResponseEmitter<>(
                            this,
                            LPQuestionPubModel.class,
                            "question_pub"
                    ));
        }
        return questionPubObservable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastCache() {
        if (customCastCacheFlowable == null) {
            // Built with Flowable.create and buffered backpressure rather than LPFlowable, and
            // without observeOn. RoomSignalDispatcher merges it with the receive stream and moves
            // both to the main thread itself.
            customCastCacheFlowable = Flowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPJsonModel.class,
                    "customcast_cache_res"
            ), BackpressureStrategy.BUFFER);
        }
        return customCastCacheFlowable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastReceive() {
        if (customCastReceiveFlowable == null) {
            // Uses the same buffered pattern for live custom casts.
            customCastReceiveFlowable = Flowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPJsonModel.class,
                    "customcast_receive"
            ), BackpressureStrategy.BUFFER);
        }
        return customCastReceiveFlowable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfDocUpdate() {
        if (docUpdateFlowable == null) {
            // doc_update signals stay raw LPJsonModel, and RoomSignalDispatcher reads their first,
            // extra and scroll_top fields on the main thread.
            docUpdateFlowable = Flowable.create(new LPWSResponseEmitterFlowable<>(
                    this,
                    LPJsonModel.class,
                    "doc_update"
            ), BackpressureStrategy.BUFFER);
        }
        return docUpdateFlowable;
    }
}
