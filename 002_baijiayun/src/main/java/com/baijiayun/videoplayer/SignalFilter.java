/*
 * Base for filters that keep the broadcast signals of one key, which the subclass names through
 * getSignalKey. doSelector accepts only broadcast_cache_res and broadcast_receive messages with
 * that key and stores each with its offset and type in arrival order. slice returns the part of
 * that list between two times, with the bounds found by SignalListUtils.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public abstract class SignalFilter extends SignalFilterBase {
    public List<SignalMessage> signals = new ArrayList<>();

    @Override
    public boolean doSelector(String type, int offsetTimestamp, JsonObject json) {
        if ("broadcast_cache_res".equals(type) || "broadcast_receive".equals(type)) {
            String key = null;
            try {
                key = json.get("key").getAsString();
            } catch (ClassCastException | IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
            // A missing or non-string key is printed and makes the message rejected instead of
            // throwing.
            if (key == null) return false;
            if (key.equals(getSignalKey())) {
                SignalMessage signalMessage = new SignalMessage(json, offsetTimestamp, type);
                signals.add(signalMessage);
                return true;
            }
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int fromTime, int toTime, boolean reset) {
        int fromIndex = SignalListUtils.indexOfFirst(signals, fromTime, false);
        int toIndex = SignalListUtils.indexOfFirst(signals, toTime, false);
        return SignalListUtils.subList(signals, fromIndex, toIndex);
    }

    @Override
    public void clear() {
        signals.clear();
    }

    public abstract String getSignalKey();

}
