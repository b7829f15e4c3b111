/*
 * Declares play_media as its signal key and, for each requested time window, returns at most one
 * message: the last play_media entry in that window. The signals list and lastIndex come from
 * SignalFilter. slice reads and moves lastIndex, and onSelectionEnd edits signals once selection
 * has finished.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;

import java.util.List;

public class PlayMediaSegmenter extends SignalFilter {

    @Override
    public String getSignalKey() {
        return "play_media";
    }

    @Override
    public List<? extends SignalMessage> slice(int startTime, int endTime, boolean forceSearch) {
        int start, end;
        // A forced search looks up both bounds over the whole list and resets lastIndex to 0.
        // Otherwise both bounds come from indexInRange with lastIndex passed in, and end is stored
        // back so the next call resumes from this window's end.
        if (forceSearch) {
            start = SignalListUtils.indexOfFirst(signals, startTime, false);
            end = SignalListUtils.indexOfFirst(signals, endTime, false);
            lastIndex = 0;
        } else {
            start = SignalListUtils.indexInRange(signals, lastIndex, startTime, false);
            end = SignalListUtils.indexInRange(signals, lastIndex, endTime, false);
            lastIndex = end;
        }
        List<? extends SignalMessage> pageInterval = SignalListUtils.subList(signals, start, end);
        // only the latest play state in the interval matters
        if (pageInterval.size() > 0) {
            // For example, a window that yields three messages becomes subList(2, 3), which keeps
            // just the third; an empty window is returned unchanged.
            pageInterval = pageInterval.subList(pageInterval.size() - 1, pageInterval.size());
        }
        return pageInterval;
    }

    @Override
    public void onSelectionEnd() {
        // prepend a "not playing" state so seeking before the first signal resets playback
        if (signals.size() > 0) {
            // The synthetic message carries the same play_media key with playing false. It is
            // added only when signals is non-empty, so an empty stream stays empty, and each call
            // inserts another copy at the front.
            signals.add(0, new SignalMessage(PBJsonUtils.toJsonObject(
                    "{\n" +
                            "agent_id: 0,\n" +
                            "agent_policy: 3,\n" +
                            "class_id: \"0\",\n" +
                            "key: \"play_media\",\n" +
                            "message_type: \"broadcast_receive\",\n" +
                            "offset_timestamp: -1,\n" +
                            "timestamp: 0,\n" +
                            "user_id: \"0\",\n" +
                            "value: {\n" +
                            "playing: false\n" +
                            "}\n" +
                            "}"), -1, "broadcast_receive"));
        }
    }
}
