/*
 * Keeps a bounded in-memory list of playback chat messages fed by the room server's message-list
 * stream. The constructor builds the subjects and parser, then subscribes. Each incoming batch has
 * its non-private messages parsed, is appended and trimmed to poolSize, and then two things are
 * emitted: the live list itself to notifyDataSubject and a copy of the batch to receivedSubject.
 * Clear-cache signals from the global VM and the room server empty the list on the main thread.
 * destroy completes both subjects and disposes the subscriptions, while release only empties the
 * list and notifies.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livebase.utils.LPChatMessageParser;
import com.baijiayun.playback.bean.models.LPMessageModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.viewmodel.ChatVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天vm
 */

public class ChatVMImpl extends BaseToolBoxVM implements ChatVM {
    public PublishSubject<List<IMessageModel>> notifyDataSubject;
    public PublishSubject<List<IMessageModel>> receivedSubject;

    public Disposable messageListDisposable;
    public Disposable clearCacheDisposable;

    public ArrayList<IMessageModel> messages = new ArrayList<>();
    public int poolSize = 500;
    public LPChatMessageParser parser;

    public ChatVMImpl(LPSDKContext sdkContext) {
        super(sdkContext);
        // Must run before subscribeEvents, because the subscriber lambdas use parser and both
        // subjects.
        initSubjects();
        subscribeEvents();
    }

    @Override
    public void setMessagePoolSize(int size) {
        // Clamps to 100..1000, so 50 becomes 100, 2000 becomes 1000 and 300 stays 300. The list is
        // trimmed only when the next batch arrives, not here.
        this.poolSize = Math.max(100, Math.min(size, 1000));
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public IMessageModel getMessage(int pos) {
        // Out-of-range positions yield null instead of throwing.
        if (pos >= 0 && pos < messages.size()) {
            return messages.get(pos);
        }
        return null;
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return this.notifyDataSubject;
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfMessageReceived() {
        return this.receivedSubject;
    }

    @Override
    public void setExpressions(List<LPExpressionModel> expressions) {
        if (parser != null) {
            parser.setExpressions(expressions);
        }
    }

    @Override
    public HashMap<String, String> getExpressions() {
        return parser.getHmEmojiServer();
    }

    @Override
    public void destroy() {
        releaseSubscriptions();
        // Subjects are already completed at this point, so the emptied list is not broadcast,
        // unlike in release.
        this.messages.clear();
    }

    @Override
    public void release() {
        messages.clear();
        if (notifyDataSubject != null) {
            // Emits the same list instance, now empty, not a copy.
            notifyDataSubject.onNext(messages);
        }
    }

    public final void initSubjects() {
        notifyDataSubject = PublishSubject.create();
        receivedSubject = PublishSubject.create();
        parser = new LPChatMessageParser();
    }

    public final void subscribeEvents() {
        messageListDisposable = getSdkContext().getRoomServer()
                .getObservableOfMessageList()
                .subscribe(messageModels -> {
                    // Private-chat messages skip parsing but are still added below with the rest
                    // of the batch.
                    for (LPMessageModel message : messageModels) {
                        if (message.isPrivateChat()) {
                            continue;
                        }
                        message.parse(parser);
                    }
                    messages.addAll(messageModels);
                    trimMessages();
                    // Subscribers receive the mutable list itself, so later batches and clears
                    // change what they hold.
                    notifyDataSubject.onNext(messages);
                    receivedSubject.onNext(new ArrayList<>(messageModels));
                });
        // The global VM's clear subject becomes a Flowable keeping only the latest item under
        // backpressure, is merged with the room server's clear-only stream, and is delivered on
        // the Android main thread.
        clearCacheDisposable = getSdkContext().getGlobalVM()
                .getMockClearCacheSubject()
                .toFlowable(BackpressureStrategy.LATEST)
                .mergeWith(getSdkContext().getRoomServer().getObservableOfMockClearMessageOnly())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((LPMockClearCacheModel mockClear) -> {
                    messages.clear();
                    notifyDataSubject.onNext(messages);
                });
    }

    public final void releaseSubscriptions() {
        notifyDataSubject.onComplete();
        receivedSubject.onComplete();
        RxUtils.dispose(messageListDisposable);
        RxUtils.dispose(clearCacheDisposable);
    }

    public final void trimMessages() {
        if (messages.size() <= poolSize) {
            return;
        }
        // Removes size minus poolSize entries from the front, oldest first; with 520 messages and
        // a pool of 500, the first 20 go.
        for (int i = messages.size() - poolSize; i > 0; i--) {
            messages.remove(0);
        }
    }
}
