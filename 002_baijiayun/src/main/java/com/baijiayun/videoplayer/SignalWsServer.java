/*
 * Links an SAEngine to the websocket server base: the constructor registers this server as the
 * engine's signal listener and switches parsing to PBJsonUtils.gson. When no type is given, each
 * message's JSON goes through onMessage one at a time. When a type is given, dispatchSignals
 * parses every message into the class registered for that type and delivers the whole list in one
 * call.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.livebase.models.LPDataModel;
import com.baijiayun.livebase.network.BJYWSServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.util.PBJsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SignalWsServer extends BJYWSServer implements SAEngine.OnSignalListener {

    public SAEngine engine;

    public SignalWsServer(SAEngine engine) {
        this.engine = engine;
        this.engine.setSignalListener(this);
        gson = PBJsonUtils.gson;
    }

    public final SAEngine getEngine() {
        return engine;
    }

    @Override
    public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> messages) {
        for (SignalMessage message : messages) {
            onMessage(null, message.getJson());
        }
    }

    @Override
    public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> messages, String type) {
        if (!messages.isEmpty())
            dispatchSignals(messages, type);
    }

    public final void dispatchSignals(List<? extends SignalMessage> messages, String type) {
        ResponseListener responseListener = responseListeners.get(type);
        // Signals of a type with no registered listener or class are dropped.
        if (responseListener == null) return;
        Class clazz = responseListener.clazz;
        if (clazz == null) return;

        List newList = new ArrayList();
        for (SignalMessage message : messages) {
            newList.add((LPDataModel) PBJsonUtils.parseJsonObject(message.getJson(), clazz));
        }
        OnResponseModelListener listener = responseListener.listener;
        if (listener != null) {
            listener.onResponseModel(newList);
        }
    }
}
