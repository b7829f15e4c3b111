/*
 * Collects customcast_cache_res and customcast_receive signals in arrival order and returns those
 * inside a time window. slice either searches the whole list and resets the shared lastIndex
 * cursor, or resumes from that cursor for forward playback.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CustomcastMessageQueue extends SignalFilterBase {

    public List<SignalMessage> messages = new ArrayList<>();

    @Override
    public boolean doSelector(String key, int offsetTimestamp, JsonObject jsonObject) {
        // Only these two keys are stored and answered with true; any other key returns false and
        // is left untouched.
        if ("customcast_cache_res".equals(key) || "customcast_receive".equals(key)) {
            SignalMessage messageItem = new SignalMessage(jsonObject, offsetTimestamp, key);
            messages.add(messageItem);
            return true;
        }
        return false;
    }

    /**
     * @param fromTime 开始时间
     * @param toTime   结束时间
     * @param reset  为 true 时从头查找并重置游标，否则从上次位置继续查找
     * @return 视区内的消息
     */
    @Override
    public List<? extends SignalMessage> slice(int fromTime, int toTime, boolean reset) {
        int startIndex, endIndex;

        if (reset) {
            startIndex = SignalListUtils.indexOfFirst(messages, fromTime, false);
            endIndex = SignalListUtils.indexOfFirst(messages, toTime, false);
            lastIndex = 0;
        } else {
            // Both bounds are searched from lastIndex, and the end bound becomes the new cursor,
            // so the next non-reset call starts where this one stopped.
            startIndex = SignalListUtils.indexInRange(messages, lastIndex, fromTime, false);
            lastIndex = SignalListUtils.indexInRange(messages, lastIndex, toTime, false);
            endIndex = lastIndex;
        }

        return SignalListUtils.subList(messages, startIndex, endIndex);
    }

    @Override
    public void clear() {
        messages.clear();
    }
}
