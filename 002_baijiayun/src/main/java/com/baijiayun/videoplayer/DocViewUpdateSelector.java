/*
 * Picks out signals keyed "doc_view_update" through SignalFilter and exposes the collected list as
 * it is.
 */
package com.baijiayun.videoplayer;

import java.util.List;

public class DocViewUpdateSelector extends SignalFilter {
    @Override
    public String getSignalKey() {
        return "doc_view_update";
    }

    public List<SignalMessage> getSignals() {
        return signals;
    }
}
