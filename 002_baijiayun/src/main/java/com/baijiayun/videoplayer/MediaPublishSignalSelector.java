/*
 * Keeps media publish, republish and publish-ext messages that carry an audio or video flag,
 * turning each into a MediaPublishSignal. It returns half-open time windows of them, resuming from
 * the inherited lastIndex unless reset is set.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MediaPublishSignalSelector extends SignalFilterBase {
    public List<SignalMessage> signals = new ArrayList<>();

    /**
     * A message with neither audio_on nor video_on is declined and left for later selectors.
     */
    private static boolean check(JsonObject message) {
        return message.has("audio_on") || message.has("video_on");
    }

    @Override
    public boolean doSelector(String type, int second, JsonObject message) {
        if (("media_publish".equals(type)
                || "media_republish".equals(type)
                || "media_publish_ext".equals(type))
                && check(message)) {
            // Gson fills the signal's fields from the message itself, and setJson then attaches
            // the raw object as well.
            MediaPublishSignal signal = PBJsonUtils.parseJsonObject(message, MediaPublishSignal.class);
            signal.setJson(message);
            signals.add(signal);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int fromOffset, int toOffset, boolean reset) {
        int from;
        int to;
        if (reset) {
            from = SignalListUtils.indexOfFirst(signals, fromOffset, false);
            to = SignalListUtils.indexOfFirst(signals, toOffset, false);
            lastIndex = 0;
        } else {
            // Non-reset calls start from lastIndex and move it to the window end for the next
            // call.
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
