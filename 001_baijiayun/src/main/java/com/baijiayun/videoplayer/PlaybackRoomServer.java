/*
 * Serves room events and requests to the playback layer through the RoomServer and ChatServer
 * interfaces. Each stream getter builds its stream lazily on first call from an emitter bound to
 * this server, a model class and an event name. The stream is cached in a public field and the
 * same instance is returned on later calls, so all subscribers of one event share it. Request
 * methods forward to the SAEngine held by SAEngineWSServer. Some streams are moved to the main
 * thread here, while the rest emit on whatever thread the emitter uses and leave the scheduler to
 * the subscriber.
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

public class PlaybackRoomServer extends SAEngineWSServer implements RoomServer, ChatServer {
    /**
     * The superclass constructor registers this object as the engine's signal listener, so the
     * engine can deliver signals as soon as construction finishes.
     */
    public PlaybackRoomServer(SAEngine engine) {
        super(engine);
    }

    /**
     * These fields are null until their getter first runs, so reading a field directly before that
     * gives null; code outside should use the getters.
     */
    public Flowable<LPJsonModel> broadcastCacheFlowable;
    public Flowable<LPJsonModel> broadcastReceiveFlowable;
    public Observable<LPMediaModel> mediaPublishObservable;
    public Observable<LPMediaModel> mediaRepublishObservable;
    public Observable<LPMediaModel> mediaPublishExtObservable;
    public Observable<LPPresenterChangeModel> presenterChangeObservable;
    public Observable<LPResRoomNoticeModel> noticeChangeObservable;
    public Observable<LPResRoomNoticeModel> noticeObservable;
    public Flowable<LPMockClearCacheModel> mockClearCacheFlowable;
    public Flowable<LPMockClearCacheModel> mockClearMessageOnlyFlowable;
    public Flowable<List<LPResRoomDocListModel>> docListFlowable;
    public Flowable<List<LPResRoomShapeListModel>> shapeListFlowable;
    public Flowable<List<LPResRoomUserListModel>> userListFlowable;
    public Flowable<List<LPMessageModel>> messageListFlowable;
    public Observable<LPQuestionPullResModel> questionPullResObservable;
    public Observable<LPQuestionSendModel> questionSendResObservable;
    public Observable<LPQuestionPubModel> questionPubObservable;
    public Flowable<LPJsonModel> customCastCacheFlowable;
    public Flowable<LPJsonModel> customCastReceiveFlowable;
    public Flowable<LPJsonModel> docUpdateFlowable;

    @Override
    public Observable<LPMediaModel> getObservableOfMedia() {
        // media_publish messages become LPMediaModel items. No observeOn is applied, so
        // subscribers receive them on the emitting thread.
        if (mediaPublishObservable == null) {
            mediaPublishObservable = LPObservable.create(new LPWSResponseEmitter
                    <>(PlaybackRoomServer.this, LPMediaModel.class, "media_publish"));
        }
        return mediaPublishObservable;
    }

    @Override
    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        if (presenterChangeObservable == null) {
            presenterChangeObservable = LPObservable.create(new LPWSResponseEmitter
                    <>(PlaybackRoomServer.this, LPPresenterChangeModel.class, "presenter_change"));
        }
        return presenterChangeObservable;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaRepublish() {
        // media_republish and media_publish_ext use the same model but different event names, so
        // each gets its own stream and a subscriber to one does not see the others.
        if (mediaRepublishObservable == null) {
            mediaRepublishObservable = LPObservable.create(new LPWSResponseEmitter
                    <>(PlaybackRoomServer.this, LPMediaModel.class, "media_republish"));
        }
        return mediaRepublishObservable;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaExt() {
        if (mediaPublishExtObservable == null) {
            mediaPublishExtObservable = LPObservable.create(new LPWSResponseEmitter
                    <>(PlaybackRoomServer.this, LPMediaModel.class, "media_publish_ext"));
        }
        return mediaPublishExtObservable;
    }

    @Override
    public void requestUserMore(int count) {
        // The count argument is not passed on; the engine is asked for all users at once.
        getEngine().requestAllUsers();
    }

    @Override
    public void requestNotice() {
        // A notice request maps to the engine's requestAnnouncement call.
        getEngine().requestAnnouncement();
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearCache() {
        // The mock_clear_cache stream. PlaybackEventHub adds onBackpressureBuffer and relays each
        // item into its mockClearCacheSubject.
        if (mockClearCacheFlowable == null) {
            mockClearCacheFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPMockClearCacheModel.class, "mock_clear_cache"));
        }
        return mockClearCacheFlowable;
    }

    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearMessageOnly() {
        if (mockClearMessageOnlyFlowable == null) {
            // mock_clear_message_only uses the same model as mock_clear_cache but its own event
            // name, so the two clears arrive on separate streams.
            mockClearMessageOnlyFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPMockClearCacheModel.class, "mock_clear_message_only"));
        }
        return mockClearMessageOnlyFlowable;
    }

    @Override
    public void requestShapeAll(String docId, int page) {
        // docId and page are passed through unchanged; page selection is left to the engine.
        getEngine().requestDocShapes(docId, page);
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastCache() {
        if (broadcastCacheFlowable == null) {
            // observeOn is applied once, when the stream is cached. Every subscriber, including
            // PlaybackEventHub's cache handler, therefore receives broadcast cache items on the
            // main thread.
            broadcastCacheFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPJsonModel.class, "broadcast_cache_res"))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return broadcastCacheFlowable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastReceive() {
        if (broadcastReceiveFlowable == null) {
            // Same pattern for live broadcasts: built once, moved to the main thread, then shared
            // by all callers.
            broadcastReceiveFlowable =
                    LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPJsonModel.class, "broadcast_receive"))
                            .observeOn(AndroidSchedulers.mainThread());
        }
        return broadcastReceiveFlowable;
    }


    @Override
    public Flowable<List<LPResRoomDocListModel>> getObservableOfDocList() {
        if (docListFlowable == null) {
            // The emitter gets the element class while the stream emits lists.
            // SAEngineWSServer.dispatchResponses parses each message of a response batch into the
            // registered class and hands the whole batch over as one List.
            docListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPResRoomDocListModel.class, "doc_list"))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return docListFlowable;
    }

    @Override
    public Flowable<List<LPResRoomShapeListModel>> getObservableOfShapeList() {
        if (shapeListFlowable == null) {
            shapeListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPResRoomShapeListModel.class, "shape_list"))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return shapeListFlowable;
    }

    @Override
    public Flowable<List<LPResRoomUserListModel>> getObservableOfUserList() {
        if (userListFlowable == null) {
            userListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPResRoomUserListModel.class, "user_list"))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return userListFlowable;
    }

    @Override
    public Flowable<List<LPMessageModel>> getObservableOfMessageList() {
        if (messageListFlowable == null) {
            messageListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPMessageModel.class, "message_list"))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return messageListFlowable;
    }

    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        if (noticeChangeObservable == null) {
            // notice_change and notice_res both parse into LPResRoomNoticeModel and are both
            // delivered on the main thread, but they are separate streams keyed by different event
            // names.
            noticeChangeObservable = LPObservable.create(new LPWSResponseEmitter
                    <>(PlaybackRoomServer.this, LPResRoomNoticeModel.class, "notice_change"))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return noticeChangeObservable;
    }

    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNotice() {
        if (noticeObservable == null) {
            noticeObservable = LPObservable.create(new LPWSResponseEmitter
                    <>(PlaybackRoomServer.this, LPResRoomNoticeModel.class, "notice_res"))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return noticeObservable;
    }

    @Override
    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        if (questionPullResObservable == null) {
            // The three question streams have no observeOn, so callers that touch views must
            // switch threads themselves.
            questionPullResObservable = LPObservable.create
                    (new LPWSResponseEmitter<>(PlaybackRoomServer.this, LPQuestionPullResModel.class, "question_pull_res"));
        }
        return questionPullResObservable;
    }


    @Override
    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        if (questionSendResObservable == null) {
            questionSendResObservable = LPObservable.create
                    (new LPWSResponseEmitter<>(PlaybackRoomServer.this, LPQuestionSendModel.class, "question_send_res"));
        }
        return questionSendResObservable;
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        if (questionPubObservable == null) {
            questionPubObservable = LPObservable.create
                    (new LPWSResponseEmitter<>(PlaybackRoomServer.this, LPQuestionPubModel.class, "question_pub"));
        }
        return questionPubObservable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastCache() {
        if (customCastCacheFlowable == null) {
            // Unlike the LPFlowable-based getters, this stream is built with Flowable.create and
            // an explicit BUFFER strategy, which keeps every item until downstream requests it.
            // PlaybackEventHub merges it with the live custom cast stream and observes the result
            // on the main thread.
            customCastCacheFlowable = Flowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPJsonModel.class, "customcast_cache_res"), BackpressureStrategy.BUFFER);
        }
        return customCastCacheFlowable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastReceive() {
        if (customCastReceiveFlowable == null) {
            customCastReceiveFlowable = Flowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPJsonModel.class, "customcast_receive"), BackpressureStrategy.BUFFER);
        }
        return customCastReceiveFlowable;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfDocUpdate() {
        if (docUpdateFlowable == null) {
            // doc_update items are buffered the same way and are not moved off the emitting thread
            // here. PlaybackEventHub applies observeOn(mainThread) before reading scroll offsets.
            docUpdateFlowable = Flowable.create(new LPWSResponseEmitterFlowable<>(PlaybackRoomServer.this, LPJsonModel.class, "doc_update"), BackpressureStrategy.BUFFER);
        }
        return docUpdateFlowable;
    }
}
