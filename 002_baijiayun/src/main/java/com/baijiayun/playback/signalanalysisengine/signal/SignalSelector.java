package com.baijiayun.playback.signalanalysisengine.signal;

import com.baijiayun.videoplayer.SignalMessage;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Defines how signals are picked by message type and read back in time slices.
 */
public interface SignalSelector {

    /**
     * Called with a signal's message type, offset time and JSON body; true means this selector
     * keeps the signal.
     */
    boolean doSelector(String messageType, int offsetTime, JsonObject jsonObject);

    void onSelectionEnd();

    List<? extends SignalMessage> slice(int start, int end, boolean reset);

    void clear();
}
