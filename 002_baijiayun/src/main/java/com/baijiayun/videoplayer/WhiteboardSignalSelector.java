/*
 * Collects presenter_change signals as PresenterChangeSignal objects and returns the ones that
 * fall in a requested time window for playback.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardSignalSelector extends SignalFilterBase {

    public List<PresenterChangeSignal> presenterSignals = new ArrayList<>();

    @Override
    public boolean doSelector(String type, int timestamp, JsonObject data) {
        if ("presenter_change".equals(type)) {
            PresenterChangeSignal presenterSignal = new PresenterChangeSignal(data, timestamp, type);
            // Without presenter_id, the signal is still stored, with a null id.
            if (data.has("presenter_id"))
                presenterSignal.setPresenterId(data.get("presenter_id").getAsString());
            presenterSignals.add(presenterSignal);
            // Returning true marks this signal type as consumed by this selector.
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int startSec, int endSec, boolean isSeek) {
        int start = 0;
        int end = 0;
        // A seek computes both bounds over the whole list and resets lastIndex to 0. Normal
        // playback passes the saved lastIndex into both lookups and then moves it to the end index
        // for the next slice.
        if (isSeek) {
            start = SignalListUtils.indexOfFirst(presenterSignals, startSec, false);
            end = SignalListUtils.indexOfFirst(presenterSignals, endSec, false);
            lastIndex = 0;
        } else {
            start = SignalListUtils.indexInRange(presenterSignals, lastIndex, startSec, false);
            lastIndex = SignalListUtils.indexInRange(presenterSignals, lastIndex, endSec, false);
            end = lastIndex;
        }
        return SignalListUtils.subList(presenterSignals, start, end);
    }

    @Override
    public void clear() {
        presenterSignals.clear();
    }
}
