/*
 * Turns the room server's signal streams into typed PublishSubjects that the playback side
 * subscribes to. The constructor creates the subjects and then subscribes to the live broadcast,
 * broadcast cache, mock clear cache, custom cast and doc update streams. Each handler reads a
 * message's JSON, usually picking the payload by its "key", and emits the parsed result on the
 * matching subject. The subscriptions go into the inherited disposables. dispose first runs
 * super.dispose and then completes the subjects. The subjects are public fields that stay null
 * until initSubjects has run.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPBJTimerModel;
import com.baijiayun.playback.bean.models.LPDocViewUpdateModel;
import com.baijiayun.playback.bean.models.LPPlayCloudVideoModel;
import com.baijiayun.playback.bean.models.LPSpeakInviteModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

public class PlaybackEventHub extends BaseToolBoxVM {

    public PublishSubject<LPResRoomModel> roomSubject;

    public PublishSubject<Boolean> roomStateSubject;

    public PublishSubject<LPJsonModel> customCastSubject;

    public PublishSubject<Void> eventSubject, signalSubject;

    //共享桌面状态通知
    public PublishSubject<Boolean> shareDesktopSubject;

    public PublishSubject<Boolean> playMediaSubject;

    public PublishSubject<LPSpeakInviteModel> speakInviteSubject;

    public PublishSubject<Void> notifySubject;

    //云端视频播放通知
    public PublishSubject<LPPlayCloudVideoModel> cloudVideoSubject;

    //doc_view_update 通知文档视图更新
    public PublishSubject<LPDocViewUpdateModel> docViewUpdateSubject;

    /**
     * 接收滚动位移
     */
    public PublishSubject<Float> scrollTopSubject;

    //倒计时信息
    public PublishSubject<LPBJTimerModel> timerSubject;

    /**
     * Carries the normalized isVideoInMain value of ppt_video_switch messages: 1 for true, 0 for
     * false or a non-primitive value, or the integer the message held.
     */
    public PublishSubject<Integer> pptVideoSwitchSubject;

    /**
     * initSubjects runs right after super because its subscriptions need getSdkContext and the
     * inherited disposables.
     */
    public PlaybackEventHub(LPSDKContext sdkContext) {
        super(sdkContext);
        initSubjects();
    }

    /**
     * Subjects are assigned before any subscribe call, so a message delivered as soon as a
     * subscription starts already finds its subject. Calling this again would replace the subjects
     * and add a second set of subscriptions to disposables.
     */
    public void initSubjects() {
        mockClearCacheSubject = PublishSubject.create();
        roomStateSubject = PublishSubject.create();
        customCastSubject = PublishSubject.create();
        eventSubject = PublishSubject.create();
        signalSubject = PublishSubject.create();
        shareDesktopSubject = PublishSubject.create();
        playMediaSubject = PublishSubject.create();
        speakInviteSubject = PublishSubject.create();
        notifySubject = PublishSubject.create();
        roomSubject = PublishSubject.create();
        cloudVideoSubject = PublishSubject.create();
        docViewUpdateSubject = PublishSubject.create();
        scrollTopSubject = PublishSubject.create();
        timerSubject = PublishSubject.create();
        pptVideoSwitchSubject = PublishSubject.create();

        // Live broadcasts carry a "key" naming the payload and a "value" holding it. "key" is read
        // outside any try, so a message without it goes to the error consumer. Each key's parsing
        // has its own try, so a malformed value is only printed. Keys not listed here are dropped.
        disposables.add(getSdkContext().getRoomServer().getObservableOfBroadcastReceive()
                .subscribe(
                        lpJsonModel -> {
                            String key = lpJsonModel.data.get("key").getAsString();
                            if ("share_desktop".equals(key)) {
                                try {
                                    // value must be an object with a boolean "sharing"; for
                                    // example {"sharing":true} emits true and a missing field is
                                    // caught and printed.
                                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                                    boolean isSharing = value.get("sharing").getAsBoolean();
                                    shareDesktopSubject.onNext(isSharing);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("play_media".equals(key)) {
                                try {
                                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                                    boolean isPlaying = value.get("playing").getAsBoolean();
                                    playMediaSubject.onNext(isPlaying);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("play_cloud_video".equals(key)) {
                                try {
                                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                                    // The whole value object is parsed into LPPlayCloudVideoModel
                                    // with the shared JSON helper; a non-object value throws and
                                    // is printed.
                                    cloudVideoSubject.onNext(PBJsonUtils.parseJsonObject(value,
                                            LPPlayCloudVideoModel.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("doc_view_update".equals(key)) {
                                try {
                                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                                    docViewUpdateSubject.onNext(PBJsonUtils.parseJsonObject(value,
                                            LPDocViewUpdateModel.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("custom_webpage".equals(key)) {
                                // The message is forwarded unparsed, into the same subject that
                                // the custom cast streams feed further down.
                                customCastSubject.onNext(lpJsonModel);
                            } else if ("bjy_timer_countdown".equals(key)) {   //倒计时信息
                                try {
                                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                                    // offset_timestamp is read from the message itself, not from
                                    // value, and overwrites the parsed model's startTimer. For
                                    // example, data {"offset_timestamp":5000,"value":{...}} emits
                                    // a model whose startTimer is 5000 whatever value contained.
                                    long offset_timestamp = lpJsonModel.data.get("offset_timestamp")
                                            .getAsLong();
                                    LPBJTimerModel lpbjTimerModel = PBJsonUtils.parseJsonObject(value
                                            , LPBJTimerModel.class);
                                    lpbjTimerModel.startTimer = offset_timestamp;
                                    timerSubject.onNext(lpbjTimerModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("ppt_video_switch".equals(key)) {
                                try {
                                    // A missing or non-object value ends handling with nothing
                                    // emitted, and a value without isVideoInMain emits nothing
                                    // either.
                                    if (!lpJsonModel.data.has("value") || !lpJsonModel.data.get("value").isJsonObject()) {
                                        return;
                                    }
                                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                                    if (value.has("isVideoInMain")) {
                                        JsonElement videoInMain = value.get("isVideoInMain");
                                        // Normalization example: 1 gives 1, 2 gives 2, 1.5 gives 1
                                        // via getAsInt, true gives 1, false gives 0, and the
                                        // string "true" gives 1 through Gson's boolean parsing. An
                                        // array or object leaves the default 0.
                                        int isVideoInMain = 0;
                                        if (videoInMain.isJsonPrimitive()) {
                                            if (((JsonPrimitive) videoInMain).isNumber()) {
                                                isVideoInMain = videoInMain.getAsInt();
                                            } else if (videoInMain.getAsBoolean()) {
                                                isVideoInMain = 1;
                                            } else {
                                                isVideoInMain = 0;
                                            }
                                        }
                                        pptVideoSwitchSubject.onNext(isVideoInMain);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        throwable -> throwable.printStackTrace()
                )
        );

        // The cached broadcast stream is handled like the live one but only for play_media,
        // custom_webpage, bjy_timer_countdown and ppt_video_switch. This subscription passes no
        // error consumer.
        disposables.add(getSdkContext().getRoomServer().getObservableOfBroadcastCache().subscribe(lpJsonModel -> {
            String key = lpJsonModel.data.get("key").getAsString();
            if ("play_media".equals(key)) {

                try {
                    // An empty-string value emits nothing. For an object value, getAsString
                    // throws, the exception is swallowed, and parsing continues as an object
                    // below. A missing value fails in both tries and is printed once.
                    if (TextUtils.isEmpty(lpJsonModel.data.get("value").getAsString()))
                        return;
                } catch (Exception e) {
                    // value 不是字符串时继续按对象解析
                }


                try {
                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                    boolean isPlaying = value.get("playing").getAsBoolean();
                    playMediaSubject.onNext(isPlaying);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("custom_webpage".equals(key)) {
                customCastSubject.onNext(lpJsonModel);
            } else if ("bjy_timer_countdown".equals(key)) {   //倒计时信息
                try {
                    // Same timer handling as the live branch: offset_timestamp from the message
                    // overrides startTimer.
                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                    long offset_timestamp = lpJsonModel.data.get("offset_timestamp")
                            .getAsLong();
                    LPBJTimerModel lpbjTimerModel = PBJsonUtils.parseJsonObject(value
                            , LPBJTimerModel.class);
                    lpbjTimerModel.startTimer = offset_timestamp;
                    timerSubject.onNext(lpbjTimerModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ppt_video_switch".equals(key)) {
                try {
                    // Same isVideoInMain normalization as the live branch, so cached and live
                    // switches reach subscribers in the same 0/1/int form.
                    if (!lpJsonModel.data.has("value") || !lpJsonModel.data.get("value").isJsonObject()) {
                        return;
                    }
                    JsonObject value = lpJsonModel.data.get("value").getAsJsonObject();
                    if (value.has("isVideoInMain")) {
                        JsonElement videoInMain = value.get("isVideoInMain");
                        int isVideoInMain = 0;
                        if (videoInMain.isJsonPrimitive()) {
                            if (((JsonPrimitive) videoInMain).isNumber()) {
                                isVideoInMain = videoInMain.getAsInt();
                            } else if (videoInMain.getAsBoolean()) {
                                isVideoInMain = 1;
                            } else {
                                isVideoInMain = 0;
                            }
                        }
                        pptVideoSwitchSubject.onNext(isVideoInMain);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        // Clear-cache events are buffered rather than dropped if the downstream request count
        // falls behind, then relayed unchanged.
        disposables.add(getSdkContext().getRoomServer().getObservableOfMockClearCache().onBackpressureBuffer()
                .subscribe(lpJsonModel -> {
                    mockClearCacheSubject.onNext(lpJsonModel);
                }));

        // Cached and live custom casts are merged and delivered on the main thread.
        // customCastSubject also receives custom_webpage broadcasts from both broadcast handlers,
        // so its subscribers see all of these sources in one stream.
        disposables.add(getSdkContext().getRoomServer().getObservableOfCustomCastCache()
                .mergeWith(getSdkContext().getRoomServer().getObservableOfCustomCastReceive())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpJsonModel -> customCastSubject.onNext(lpJsonModel)));

        disposables.add(getSdkContext().getRoomServer().getObservableOfDocUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpJsonModel -> {
                            // Any "first" field, even an explicit JSON null, which Gson returns as
                            // JsonNull rather than Java null, resets the scroll to 0 and skips
                            // extra.
                            if (lpJsonModel.data.get("first") != null) {
                                scrollTopSubject.onNext(0f);
                                return;
                            }
                            // With no extra nothing is emitted, and a non-object extra throws.
                            // extra without scroll_top emits 0. For example
                            // {"extra":{"scroll_top":240}} emits 240.0.
                            JsonObject extra = lpJsonModel.data.has("extra")
                                    ? lpJsonModel.data.get("extra").getAsJsonObject() : null;
                            if (extra != null) {
                                float scrollTop = extra.get("scroll_top") == null ? 0 : extra
                                        .get("scroll_top").getAsFloat();
                                scrollTopSubject.onNext(scrollTop);
                            }

                        }
                ));
    }


    @Override
    public void dispose() {
        // Completed PublishSubjects ignore later onNext calls, so an item that still arrives after
        // this point is dropped without error.
        super.dispose();
        completeSubjects();
    }

    /**
     * Declared here but created first in initSubjects, and filled only from the mock clear cache
     * stream.
     */
    public PublishSubject<LPMockClearCacheModel> mockClearCacheSubject;

    /**
     * The getters return the same instances as the public fields, so they are null before
     * initSubjects.
     */
    public PublishSubject<LPJsonModel> getCustomCastSubject() {
        return customCastSubject;
    }

    public PublishSubject<LPMockClearCacheModel> getMockClearCacheSubject() {
        return mockClearCacheSubject;
    }

    public PublishSubject<LPPlayCloudVideoModel> getCloudVideoSubject() {
        return cloudVideoSubject;
    }

    public PublishSubject<Float> getScrollTopSubject() {
        return scrollTopSubject;
    }

    public PublishSubject<LPBJTimerModel> getTimerSubject() {
        return timerSubject;
    }

    public PublishSubject<Integer> getPptVideoSwitchSubject() {
        return pptVideoSwitchSubject;
    }

    /**
     * Sends onComplete to each subject named below, ending their subscribers' streams. It is
     * final, so subclasses cannot change which subjects are completed.
     */
    public final void completeSubjects() {
        mockClearCacheSubject.onComplete();
        roomSubject.onComplete();
        roomStateSubject.onComplete();
        customCastSubject.onComplete();
        eventSubject.onComplete();
        signalSubject.onComplete();
        playMediaSubject.onComplete();
        shareDesktopSubject.onComplete();
        speakInviteSubject.onComplete();
        notifySubject.onComplete();
        cloudVideoSubject.onComplete();
        docViewUpdateSubject.onComplete();
        scrollTopSubject.onComplete();
    }

}
