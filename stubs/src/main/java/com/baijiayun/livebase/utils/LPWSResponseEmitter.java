// Stand-in for the maker's livebase library: LPWSResponseEmitter, the stream of one message type of a
// BJYWSServer, each message parsed into the given class.
package com.baijiayun.livebase.utils;

import com.baijiayun.livebase.network.BJYWSServer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class LPWSResponseEmitter<T> implements ObservableOnSubscribe<T> {
    private final BJYWSServer server;
    private final Class<T> clazz;
    private final String messageType;

    public LPWSResponseEmitter(BJYWSServer server, Class<T> clazz, String messageType) {
        this.server = server;
        this.clazz = clazz;
        this.messageType = messageType;
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) {
        BJYWSServer.OnResponseModelListener<T> listener = model -> {
            if (!emitter.isDisposed()) emitter.onNext(model);
        };
        server.addResponseListener(messageType, clazz, listener);
        emitter.setCancellable(() -> server.removeResponseListener(messageType, listener));
    }
}
