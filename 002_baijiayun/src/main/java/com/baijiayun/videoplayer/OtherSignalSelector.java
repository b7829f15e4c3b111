package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the broadcast signals whose key no earlier selector took (for example share_desktop and
 * custom_webpage) and returns them by time window. User signals are left to the user selector that
 * follows it.
 */
public class OtherSignalSelector extends SignalFilterBase {
    public List<SignalMessage> signals = new ArrayList<>();

    @Override
    public boolean doSelector(String type, int offset, JsonObject json) {
        if ("broadcast_receive".equals(type) || "broadcast_cache_res".equals(type)) {
            signals.add(new SignalMessage(json, offset, type));
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int from, int to, boolean reset) {
        int start;
        if (reset) {
            start = SignalListUtils.indexOfFirst(signals, from, false);
            lastIndex = SignalListUtils.indexOfFirst(signals, to, false);
        } else {
            start = SignalListUtils.indexInRange(signals, lastIndex, from, false);
            lastIndex = SignalListUtils.indexInRange(signals, lastIndex, to, false);
        }
        return SignalListUtils.subList(signals, start, lastIndex);
    }

    @Override
    public void clear() {
        signals.clear();
    }
}
