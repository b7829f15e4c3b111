/*
 * Bridges SAEngine signal callbacks into the BJYWSServer pipeline. Broadcast messages are fed to
 * onMessage as raw JSON, while response batches named by an event are parsed into the model class
 * registered for that event and handed to its listener as one list.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.livebase.models.LPDataModel;
import com.baijiayun.livebase.network.BJYWSServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.util.PBJsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SAEngineWSServer extends BJYWSServer implements SAEngine.OnSignalListener {
    public SAEngine engine;

    public SAEngineWSServer(SAEngine engine) {
        this.engine = engine;
        // The server registers itself as the engine's single signal listener and adopts
        // PBJsonUtils.gson, so parsing matches the rest of the playback code.
        this.engine.setSignalListener(this);
        this.gson = PBJsonUtils.gson;
    }

    public final SAEngine getEngine() {
        return engine;
    }

    @Override
    public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> broadcasts) {
        for (SignalMessage item : broadcasts) {
            // A null first argument is passed because these messages come from the engine rather
            // than from a socket.
            onMessage(null, item.getJson());
        }
    }

    @Override
    public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> response, final String eventName) {
        if (!response.isEmpty())
            dispatchResponses(response, eventName);
    }

    public final void dispatchResponses(List<? extends SignalMessage> messageItems, String eventName) {
        // When no listener or no model class is registered for the event, the batch is dropped
        // silently. Otherwise a batch of three messages becomes one call with a list of three
        // parsed models.
        ResponseListener listener = responseListeners.get(eventName);
        if (listener == null) {
            return;
        }
        Class clz = listener.clazz;
        if (clz == null) {
            return;
        }
        List models = new ArrayList();
        for (SignalMessage item : messageItems) {
            models.add((LPDataModel) PBJsonUtils.parseJsonObject(item.getJson(), clz));
        }
        if (listener.listener != null) {
            listener.listener.onResponseModel(models);
        }
    }
}
