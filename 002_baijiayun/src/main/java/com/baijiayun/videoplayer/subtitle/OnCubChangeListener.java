package com.baijiayun.videoplayer.subtitle;

import java.util.List;

public interface OnCubChangeListener {
    /**
     * The cues to show now; null or an empty list clears the subtitle.
     */
    void onCubChange(List<Cue> cues);
}
