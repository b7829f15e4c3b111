/*
 * Stores customcast_cache_res and customcast_receive messages with their second offsets and
 * returns time windows of them, resuming the search from the inherited lastIndex between calls.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CustomCastSignalSelector extends SignalFilterBase {
    public List<SignalMessage> signals = new ArrayList<>();

    @Override
    public boolean doSelector(String type, int second, JsonObject message) {
        // Returning true claims the message, so later selectors never see it.
        if ("customcast_cache_res".equals(type) || "customcast_receive".equals(type))
        {
            SignalMessage signal = new SignalMessage(message, second, type);
            signals.add(signal);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int fromOffset, int toOffset, boolean reset) {
        // Both bounds are first-index-at-or-after searches, so the window is half-open: timestamps
        // [2, 4, 6] with offsets 3 and 6 give indices 1 and 2, returning only the signal at 4.
        // Without reset the search starts at lastIndex, so offsets must not move backward.
        int from;
        int to;
        if (reset) {
            from = SignalListUtils.indexOfFirst(signals, fromOffset, false);
            to = SignalListUtils.indexOfFirst(signals, toOffset, false);
            lastIndex = 0;
        } else {
            from = SignalListUtils.indexInRange(signals, lastIndex, fromOffset, false);
            to = SignalListUtils.indexInRange(signals, lastIndex, toOffset, false);
            lastIndex = to;
        }
        return SignalListUtils.subList(signals, from, to);
    }

    @Override
    public void clear() {
        signals.clear();
    }
}
