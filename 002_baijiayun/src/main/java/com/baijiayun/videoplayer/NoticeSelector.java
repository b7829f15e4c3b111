/*
 * Keeps every non-sticky "notice_change" signal in arrival order and answers time queries with the
 * single notice in effect. doSelector appends notices, slice and getLatest read them, and clear
 * empties the list.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NoticeSelector extends SignalFilterBase {
    public List<SignalMessage> notices;

    public NoticeSelector() {
        notices = new ArrayList<>();
    }

    @Override
    public boolean doSelector(String name, int offsetTimestamp, JsonObject data) {
        if ("notice_change".equals(name)) {
            if (data.has("is_sticky")) {
                boolean isSticky = data.get("is_sticky").getAsBoolean();
                // A sticky notice returns false and is not stored.
                if (isSticky) return false;
            }
            SignalMessage message = new SignalMessage(data, offsetTimestamp, name);
            notices.add(message);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int from, int to, boolean reset) {
        // from and reset are ignored. The index from indexAtTime is used only if it lies inside
        // the list and that notice's offset is not later than to.
        int idx = SignalListUtils.indexAtTime(notices, to);
        if (notices.size() > idx && idx >= 0 && to >= notices.get(idx).offsetTimestamp) {
            List<SignalMessage> subList = new LinkedList<>();
            subList.add(notices.get(idx));
            return subList;
        }
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        notices.clear();
    }

    public List<? extends SignalMessage> getLatest() {
        if (notices.isEmpty()) return Collections.emptyList();
        // Returns a one-element view backed by the list, not a copy.
        return notices.subList(notices.size() - 1, notices.size());
    }
}
