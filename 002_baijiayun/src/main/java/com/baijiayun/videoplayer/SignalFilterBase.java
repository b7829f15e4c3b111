package com.baijiayun.videoplayer;

import com.baijiayun.playback.signalanalysisengine.signal.SignalSelector;

/**
 * Base of the signal selectors. lastIndex is the cursor that forward (non-reset) slices resume
 * from.
 */
public abstract class SignalFilterBase implements SignalSelector {
    public int lastIndex;

    @Override
    public void onSelectionEnd() {
    }
}
