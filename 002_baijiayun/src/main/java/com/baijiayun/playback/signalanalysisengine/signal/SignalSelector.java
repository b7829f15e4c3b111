package com.baijiayun.playback.signalanalysisengine.signal;

import com.baijiayun.videoplayer.SignalMessage;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Defines how signals are filtered by document and page and read back in slices.
 */
public interface SignalSelector {

    /**
     * Called with a signal's document id, page and JSON body; the boolean result is this
     * selector's decision for that signal.
     */
    boolean doSelector(String docId, int page, JsonObject jsonObject);

    void onSelectionEnd();

    List<? extends SignalMessage> slice(int start, int end, boolean canLoadMore);

    void clear();
}
