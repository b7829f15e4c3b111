/*
 * Collects non-sticky "notice_change" messages in arrival order and answers a time query with the
 * single notice in effect at that time.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NoticeChangeMessages extends SignalFilterBase {

    public List<SignalMessage> notices = new ArrayList<>();

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject object) {
        if ("notice_change".equals(messageType)) {
            // Sticky notices are refused with false, so they never enter this list or any slice.
            if (object.has("is_sticky") && object.get("is_sticky").getAsBoolean()) {
                return false;
            }
            SignalMessage noticeItem = new SignalMessage(object, offsetTimestamp, messageType);
            notices.add(noticeItem);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int from, int to, boolean clear) {
        // Ignores from and clear; returns at most the notice indexAtTime picks for to, when that
        // index is in range and its offset is not after to.
        int index = SignalListUtils.indexAtTime(notices, to);
        if (notices.size() > index && index >= 0) {
            if (to >= notices.get(index).offsetTimestamp) {
                List<SignalMessage> list = new LinkedList<>();
                list.add(notices.get(index));
                return list;
            }
        }
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        notices.clear();
    }

    public List<? extends SignalMessage> getLastNotice() {
        if (notices.isEmpty()) {
            return Collections.emptyList();
        }
        // The result is a live view backed by notices, not a copy.
        return notices.subList(notices.size() - 1, notices.size());
    }
}
