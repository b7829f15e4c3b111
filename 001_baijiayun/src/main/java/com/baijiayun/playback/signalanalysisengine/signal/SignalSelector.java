/*
 * Contract for a selector fed JSON items by id and index through doSelector, queried for message
 * items by time window through slice, and reset by clear.
 */
package com.baijiayun.playback.signalanalysisengine.signal;

import com.baijiayun.videoplayer.MessageItem;
import com.google.gson.JsonObject;

import java.util.List;

public interface SignalSelector {

    boolean doSelector(String id, int index, JsonObject json);

    List<? extends MessageItem> slice(int firstTime, int lastTime, boolean isTsVideo);

    void onSelectionEnd();

    void clear();

}
