package com.baijiayun.videoplayer.subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A decoded subtitle file. Times are in microseconds.
 */
public class Subtitle {
    private final List<Cue> cues;
    private final long lastCueEndTime;

    public Subtitle(List<Cue> cues) {
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
        long end = 0;
        for (Cue cue : cues) {
            end = Math.max(end, cue.endTimeUs);
        }
        this.lastCueEndTime = end;
    }

    /**
     * The cues shown at timeUs (start inclusive, end exclusive), in file order. The same Cue
     * instances are returned on every call.
     */
    public List<Cue> getCues(long timeUs) {
        List<Cue> result = new ArrayList<>();
        for (Cue cue : cues) {
            if (cue.startTimeUs <= timeUs && timeUs < cue.endTimeUs) {
                result.add(cue);
            }
        }
        return result;
    }

    public long getLastCueEndTime() {
        return lastCueEndTime;
    }
}
