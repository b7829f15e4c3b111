/*
 * Signal filter keyed "doc_view_update"; getMessages hands back the inherited signals list itself,
 * not a copy.
 */
package com.baijiayun.videoplayer;

import java.util.List;

public class DocViewUpdateMessages extends SignalFilter {

    @Override
    public String getSignalKey() {
        return "doc_view_update";
    }

    public List<SignalMessage> getMessages() {
        return signals;
    }
}
