/*
 * Collects user join, leave and user-count signals while they are parsed, and returns them by
 * playback position. doSelector keeps user_in and user_out events in userEvents and count changes
 * in countEvents. A count above 200 stops later join and leave events from being accepted. slice
 * returns the count event found for the new position, followed by the user events between the two
 * positions.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UserEventFilter extends SignalFilterBase {
    /**
     * user_in and user_out events with a larger offset are rejected; set to a count event's offset
     * when that count exceeds 200.
     */
    public int userEventCutoffTime = Integer.MAX_VALUE;
    public List<UserSignalItem> userEvents = new ArrayList<>();
    public List<SignalMessage> countEvents = new ArrayList<>();

    @Override
    public boolean doSelector(String key, int offsetTimestamp, JsonObject value) {
        if ("user_in".equals(key)) {
            if (offsetTimestamp > userEventCutoffTime) {
                return false;
            }
            UserSignalItem userEventItem = new UserSignalItem(value, offsetTimestamp, key);
            if (!value.has("user")) {
                return false;
            }
            // user_in nests the id in value.user.id, while user_out carries a flat user_id.
            long userId = value.get("user").getAsJsonObject().get("id").getAsLong();
            userEventItem.setUserId(userId);
            userEvents.add(userEventItem);
            return true;
        } else if ("user_out".equals(key)) {
            if (offsetTimestamp > userEventCutoffTime) {
                return false;
            }
            UserSignalItem userEventItem = new UserSignalItem(value, offsetTimestamp, key);
            if (!value.has("user_id")) {
                return false;
            }
            long userId = value.get("user_id").getAsLong();
            userEventItem.setUserId(userId);
            userEvents.add(userEventItem);
            return true;
        } else if ("user_count_change".equals(key)) {
            // Count changes at offset -1 are rejected and not recorded.
            if (offsetTimestamp == -1) {
                return false;
            }
            SignalMessage messageItem = new SignalMessage(value, offsetTimestamp, key);
            countEvents.add(messageItem);
            int count = value.get("user_count").getAsInt();
            // with many users, user in/out events after this point are ignored
            if (count > 200) {
                // E.g. a count of 201 at offset 120 sets the cutoff to 120: user events at 120 are
                // still kept, those at 121 are dropped.
                userEventCutoffTime = offsetTimestamp;
            }
            return true;

        } else {
            return false;
        }
    }

    @Override
    public List<? extends SignalMessage> slice(int lastPosition, int newPosition, boolean clearPrevious) {
        int startIndex, endIndex;
        // clearPrevious searches the whole list and resets the cursor; otherwise the search starts
        // at lastIndex, and the cursor moves to endIndex for the next call.
        if (clearPrevious) {
            startIndex = SignalListUtils.indexOfFirst(userEvents, lastPosition, false);
            endIndex = SignalListUtils.indexOfFirst(userEvents, newPosition, false);
            lastIndex = 0;
        } else {
            startIndex = SignalListUtils.indexInRange(userEvents, lastIndex, lastPosition, false);
            endIndex = SignalListUtils.indexInRange(userEvents, lastIndex, newPosition, false);
            lastIndex = endIndex;
        }
        List<? extends SignalMessage> subList = SignalListUtils.subList(userEvents, startIndex, endIndex);
        List<SignalMessage> finalList = new ArrayList<>();
        int i = SignalListUtils.indexAtTime(countEvents, newPosition);
        // Added only when indexAtTime gives an index inside countEvents, and placed ahead of the
        // user events.
        if (countEvents.size() > i) {
            finalList.add(countEvents.get(i));
        }
        finalList.addAll(subList);
        return finalList;
    }

    @Override
    public void clear() {
        userEvents.clear();
        countEvents.clear();
    }

    public List<? extends SignalMessage> getMessagesBefore(int offsetTimestamp) {
        int index = SignalListUtils.indexOfFirst(userEvents, offsetTimestamp, false);
        // Copied into a new list, so callers can change it without touching userEvents.
        return new ArrayList<>(SignalListUtils.subList(userEvents, 0, index));
    }
}
