/*
 * Turns room server signals into typed RxJava subjects for the player UI. The constructor calls
 * initSubjects, which first creates every PublishSubject and then makes five subscriptions to room
 * server streams: live broadcasts, cached broadcasts, mock clear cache, the merged custom cast
 * streams and doc updates. Each subscription routes a message by its key or fields to the matching
 * subject. Subscriptions go into the inherited disposables. dispose runs the base cleanup and then
 * completes every subject. Callers reach the subjects through the public fields or the four
 * getters.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPDocViewUpdateModel;
import com.baijiayun.playback.bean.models.LPPlayCloudVideoModel;
import com.baijiayun.playback.bean.models.LPSpeakInviteModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

public class RoomSignalDispatcher extends BaseToolBoxVM {

    public PublishSubject<Boolean> cacheSwitchSubject;

    public PublishSubject<LPResRoomModel> roomSubject;
    /**
     * Gets whole, unparsed messages from four sources: custom_webpage broadcasts (live or cached)
     * and both custom cast streams.
     */
    public PublishSubject<LPJsonModel> customWebpageSubject;

    public PublishSubject<Void> roomStartSubject;
    public PublishSubject<Void> roomEndSubject;
    public PublishSubject<Void> reconnectSubject;
    public PublishSubject<Boolean> shareDesktopSubject;
    /**
     * Emits the playing flag of play_media broadcasts, both live and cached ones.
     */
    public PublishSubject<Boolean> playMediaSubject;
    public PublishSubject<LPSpeakInviteModel> speakInviteSubject;
    public PublishSubject<LPPlayCloudVideoModel> playCloudVideoSubject;
    /**
     * Emits doc scroll positions, with 0 when an update is marked first or has no scroll_top.
     */
    public PublishSubject<Float> scrollTopSubject;
    public PublishSubject<LPDocViewUpdateModel> docViewUpdateSubject;

    /**
     * initSubjects reads getSdkContext(), so it can run only after the base constructor has taken
     * the context.
     */
    public RoomSignalDispatcher(LPSDKContext context) {
        super(context);
        initSubjects();
    }

    public PublishSubject<LPMockClearCacheModel> mockClearCacheSubject;

    /**
     * Subjects are created before any subscription, so a handler that fires at once never finds a
     * null subject.
     */
    public void initSubjects() {
        mockClearCacheSubject = PublishSubject.create();
        cacheSwitchSubject = PublishSubject.create();
        customWebpageSubject = PublishSubject.create();
        roomStartSubject = PublishSubject.create();
        roomEndSubject = PublishSubject.create();
        shareDesktopSubject = PublishSubject.create();
        playMediaSubject = PublishSubject.create();
        speakInviteSubject = PublishSubject.create();
        reconnectSubject = PublishSubject.create();
        roomSubject = PublishSubject.create();
        playCloudVideoSubject = PublishSubject.create();
        docViewUpdateSubject = PublishSubject.create();
        scrollTopSubject = PublishSubject.create();

        // For live broadcasts the key picks the subject, and the value object is read per key. A
        // message without a string key throws inside the handler and reaches the printStackTrace
        // error handler. A malformed value is caught per branch, printed and skipped. For example,
        // the value {"sharing": true} under the key share_desktop emits true.
        disposables.add(getSdkContext().getRoomServer().getObservableOfBroadcastReceive()
                .subscribe(lpJsonModel -> {
                    String key = lpJsonModel.data.get("key").getAsString();
                    if ("share_desktop".equals(key)) {
                        try {
                            JsonObject jsonObject = lpJsonModel.data.get("value").getAsJsonObject();
                            shareDesktopSubject.onNext(jsonObject.get("sharing").getAsBoolean());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("play_media".equals(key)) {
                        try {
                            JsonObject jsonObject = lpJsonModel.data.get("value").getAsJsonObject();
                            playMediaSubject.onNext(jsonObject.get("playing").getAsBoolean());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("play_cloud_video".equals(key)) {
                        try {
                            JsonObject jsonObject = lpJsonModel.data.get("value").getAsJsonObject();
                            // PBJsonUtils maps the value object onto the model class; a parse
                            // failure is caught below and nothing is emitted.
                            playCloudVideoSubject.onNext(PBJsonUtils.parseJsonObject(jsonObject, LPPlayCloudVideoModel.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("doc_view_update".equals(key)) {
                        try {
                            JsonObject jsonObject = lpJsonModel.data.get("value").getAsJsonObject();
                            docViewUpdateSubject.onNext(PBJsonUtils.parseJsonObject(jsonObject, LPDocViewUpdateModel.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("custom_webpage".equals(key)) {
                        // custom_webpage messages pass on whole, and subscribers do the parsing.
                        customWebpageSubject.onNext(lpJsonModel);
                    }
                }, Throwable::printStackTrace));

        // Cached broadcasts handle only play_media and custom_webpage; messages with any other key
        // are dropped.
        disposables.add(getSdkContext().getRoomServer().getObservableOfBroadcastCache()
                .subscribe(lpJsonModel -> {
                    String key = lpJsonModel.data.get("key").getAsString();
                    if ("play_media".equals(key)) {
                        try {
                            // A cached value may be a plain string, and an empty one means there
                            // is nothing to replay, so the handler returns. An object value makes
                            // getAsString throw, the empty catch swallows that, and the object
                            // branch below reads playing. A non-empty string fails getAsJsonObject
                            // and is only printed.
                            if (TextUtils.isEmpty(lpJsonModel.data.get("value").getAsString())) {
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            JsonObject jsonObject = lpJsonModel.data.get("value").getAsJsonObject();
                            playMediaSubject.onNext(jsonObject.get("playing").getAsBoolean());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("custom_webpage".equals(key)) {
                        customWebpageSubject.onNext(lpJsonModel);
                    }
                }));

        // onBackpressureBuffer queues mock clear events ahead of the subject instead of failing
        // under backpressure.
        disposables.add(getSdkContext().getRoomServer().getObservableOfMockClearCache()
                .onBackpressureBuffer()
                .subscribe(model -> mockClearCacheSubject.onNext(model)));

        // Both custom cast streams feed the same subject as custom_webpage broadcasts.
        // WsRoomServer builds these two streams without a scheduler, so observeOn here moves them
        // to the main thread.
        disposables.add(getSdkContext().getRoomServer().getObservableOfCustomCastCache()
                .mergeWith(getSdkContext().getRoomServer().getObservableOfCustomCastReceive())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> customWebpageSubject.onNext(model)));

        disposables.add(getSdkContext().getRoomServer()
                .getObservableOfDocUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A first marker resets the scroll to the top. Otherwise extra.scroll_top is
                    // used, with 0 when it is absent, and an update with neither first nor extra
                    // emits nothing. For example, extra {"scroll_top": 0.4} emits 0.4f.
                    if (model.data.get("first") != null) {
                        scrollTopSubject.onNext(0f);
                    } else {
                        JsonObject jsonObject;
                        jsonObject = model.data.get("extra") == null ? null : model.data.get("extra").getAsJsonObject();
                        if (jsonObject != null) {
                            scrollTopSubject.onNext(jsonObject.get("scroll_top") == null ? 0.f : jsonObject.get("scroll_top").getAsFloat());
                        }
                    }
                }));
    }

    @Override
    public void dispose() {
        // Base cleanup runs before the subjects complete; after onComplete a PublishSubject
        // ignores further onNext calls.
        super.dispose();
        completeSubjects();
    }

    public PublishSubject<LPJsonModel> getCustomWebpageSubject() {
        return customWebpageSubject;
    }

    public PublishSubject<LPMockClearCacheModel> getMockClearCacheSubject() {
        return mockClearCacheSubject;
    }

    public PublishSubject<LPPlayCloudVideoModel> getPlayCloudVideoSubject() {
        return playCloudVideoSubject;
    }

    public PublishSubject<Float> getScrollTopSubject() {
        return scrollTopSubject;
    }

    /**
     * Completes every subject created in initSubjects, so each downstream subscriber receives
     * onComplete.
     */
    public final void completeSubjects() {
        mockClearCacheSubject.onComplete();
        roomSubject.onComplete();
        cacheSwitchSubject.onComplete();
        customWebpageSubject.onComplete();
        roomStartSubject.onComplete();
        roomEndSubject.onComplete();
        playMediaSubject.onComplete();
        shareDesktopSubject.onComplete();
        speakInviteSubject.onComplete();
        reconnectSubject.onComplete();
        playCloudVideoSubject.onComplete();
        docViewUpdateSubject.onComplete();
        scrollTopSubject.onComplete();
    }
}
