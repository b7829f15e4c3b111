/*
 * Interface whose implementations take serial-tagged JSON signals, return SignalModel lists for an
 * int range, and expose end and clear hooks.
 */
package com.baijiayun.playback.signalanalysisengine.signal;

import com.baijiayun.videoplayer.SignalModel;
import com.google.gson.JsonObject;

import java.util.List;

public interface SignalSelector {

    boolean doSelector(String serial, int type, JsonObject signal);

    List<? extends SignalModel> slice(int begin, int end, boolean afterEnd);

    void onSelectionEnd();

    void clear();

}
