// Stand-in for the maker's livebase library: LPWSResponseEmitterFlowable, the Flowable form of
// LPWSResponseEmitter. It passes on what the server hands over: one model, or a whole list for the
// types the server dispatches in batches.
package com.baijiayun.livebase.utils;

import com.baijiayun.livebase.network.BJYWSServer;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public class LPWSResponseEmitterFlowable<T> implements FlowableOnSubscribe<T> {
    private final BJYWSServer server;
    private final Class<?> clazz;
    private final String messageType;

    public LPWSResponseEmitterFlowable(BJYWSServer server, Class<?> clazz, String messageType) {
        this.server = server;
        this.clazz = clazz;
        this.messageType = messageType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void subscribe(FlowableEmitter<T> emitter) {
        BJYWSServer.OnResponseModelListener<Object> listener = model -> {
            if (!emitter.isCancelled()) emitter.onNext((T) model);
        };
        server.addResponseListener(messageType, clazz, listener);
        emitter.setCancellable(() -> server.removeResponseListener(messageType, listener));
    }
}
