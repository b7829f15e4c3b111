/*
 * Collects user enter/leave events and user-count changes from the signal stream. For a time
 * window, it returns the count change found by indexAtTime at the window end, followed by the
 * enter/leave events in range. Once a count change reports more than 200 users, its offset becomes
 * crowdThreshold, and enter/leave signals after it are dropped. slice keeps lastIndex between
 * calls so consecutive windows continue the scan.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UserSelector extends SignalFilterBase {

    /**
     * MAX_VALUE means no limit; each count change over 200 sets it to that change's offset.
     */
    public int crowdThreshold = Integer.MAX_VALUE;
    public List<UserEvent> userEvents;
    public List<SignalMessage> countEvents;

    public UserSelector() {
        userEvents = new ArrayList<>();
        countEvents = new ArrayList<>();
    }

    @Override
    public boolean doSelector(String name, int offsetTimestamp, JsonObject data) {
        if ("user_in".equals(name)) {
            // For example, with a threshold of 300, an event at 300 is kept and one at 301 is
            // dropped.
            if (offsetTimestamp > crowdThreshold) return false;
            UserEvent event = new UserEvent(data, offsetTimestamp, name);
            if (!data.has("user")) {
                return false;
            }
            long userId = data.get("user").getAsJsonObject().get("id").getAsLong();
            event.setUserId(userId);
            userEvents.add(event);
            return true;
        } else if ("user_out".equals(name)) {
            if (offsetTimestamp > crowdThreshold) return false;
            UserEvent event = new UserEvent(data, offsetTimestamp, name);
            if (!data.has("user_id")) {
                return false;
            }
            long userId = data.get("user_id").getAsLong();
            event.setUserId(userId);
            userEvents.add(event);
            return true;
        } else if ("user_count_change".equals(name)) {
            // Offset -1 is ignored. Otherwise user_count must be present, or the call throws.
            if (offsetTimestamp == -1) return false;
            SignalMessage message = new SignalMessage(data, offsetTimestamp, name);
            countEvents.add(message);
            int userCount = data.get("user_count").getAsInt();
            if (userCount > 200) crowdThreshold = offsetTimestamp;
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int from, int to, boolean reset) {
        int left, right;
        // A reset searches from the start and rewinds lastIndex. Otherwise the search starts at
        // lastIndex, and the right bound becomes the new lastIndex, so those calls must move
        // forward in time.
        if (reset) {
            left = SignalListUtils.indexOfFirst(userEvents, from, false);
            right = SignalListUtils.indexOfFirst(userEvents, to, false);
            lastIndex = 0;
        } else {
            left = SignalListUtils.indexInRange(userEvents, lastIndex, from, false);
            right = lastIndex = SignalListUtils.indexInRange(userEvents, lastIndex, to, false);
        }
        List<? extends SignalMessage> eventList = SignalListUtils.subList(userEvents, left, right);
        List<SignalMessage> result = new ArrayList<>();
        int idx = SignalListUtils.indexAtTime(countEvents, to);
        // The count change from indexAtTime goes first, when that index is below the list size.
        if (countEvents.size() > idx) {
            result.add(countEvents.get(idx));
        }
        result.addAll(eventList);
        return result;
    }

    @Override
    public void clear() {
        userEvents.clear();
        countEvents.clear();
    }

    /**
     * 获取 to 时间点之前的用户进出事件
     */
    public List<? extends SignalMessage> getUsersBefore(int to) {
        // Returns a copy of the events that come before to.
        int idx = SignalListUtils.indexOfFirst(userEvents, to, false);
        return new ArrayList<>(SignalListUtils.subList(userEvents, 0, idx));
    }
}
