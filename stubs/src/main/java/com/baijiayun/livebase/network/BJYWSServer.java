// Stand-in for the maker's livebase library: BJYWSServer, the base of a signal server. Each incoming
// message is parsed with gson into the class registered for its "message_type" and handed to the
// listeners registered for that type.
package com.baijiayun.livebase.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BJYWSServer {
    public Gson gson = new Gson();
    /** One entry per message type; its listener passes each model on to every subscriber of the type. */
    public final Map<String, ResponseListener> responseListeners = new ConcurrentHashMap<>();

    public BJYWSServer() {
    }

    /** A message arrived (socket is null when the messages are replayed rather than received). */
    public void onMessage(Object socket, JsonObject json) {
        JsonElement type = json == null ? null : json.get("message_type");
        if (type == null || !type.isJsonPrimitive()) return;
        ResponseListener responseListener = responseListeners.get(type.getAsString());
        if (responseListener == null || responseListener.clazz == null) return;
        Object model;
        try {
            model = gson.fromJson(json, responseListener.clazz);
        } catch (JsonParseException e) {
            Log.e("BJYWSServer", "unreadable " + type.getAsString() + ": " + e.getMessage());
            return;
        }
        responseListener.listener.onResponseModel(model);
    }

    /** Subscribes listener to the models of messageType, parsed into clazz. */
    public void addResponseListener(String messageType, Class<?> clazz, OnResponseModelListener<?> listener) {
        ResponseListener responseListener = responseListeners.get(messageType);
        if (responseListener == null) {
            responseListener = new ResponseListener(clazz);
            responseListeners.put(messageType, responseListener);
        }
        responseListener.subscribers.add(listener);
    }

    public void removeResponseListener(String messageType, OnResponseModelListener<?> listener) {
        ResponseListener responseListener = responseListeners.get(messageType);
        if (responseListener != null && responseListener.subscribers.remove(listener) && responseListener.subscribers.isEmpty())
            responseListeners.remove(messageType);
    }

    public interface OnResponseModelListener<T> {
        void onResponseModel(T model);
    }

    public static class ResponseListener {
        public Class clazz;
        public OnResponseModelListener listener;
        final List<OnResponseModelListener> subscribers = new CopyOnWriteArrayList<>();

        @SuppressWarnings("unchecked")
        public ResponseListener(Class clazz) {
            this.clazz = clazz;
            this.listener = model -> {
                for (OnResponseModelListener subscriber : subscribers) subscriber.onResponseModel(model);
            };
        }
    }
}
