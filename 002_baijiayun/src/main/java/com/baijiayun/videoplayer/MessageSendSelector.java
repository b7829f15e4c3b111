/*
 * Collects chat message_send signals. It can keep only those from sender types 1 or 2, or only
 * those linked to one group. getMessagesInRange then returns the most recent messages in a time
 * window, either from a fresh search or by moving on from the last position.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MessageSendSelector extends EventSelector {
    public List<SignalMessage> messages = new ArrayList<>();

    public boolean publicOnly = false;

    public int groupId = -1;  // -1:不过滤

    @Override
    public boolean doSelector(String messageType, int offsetTime, JsonObject json) {
        if ("message_send".equals(messageType)) {
            int fromType = -1;
            int fromGroup = 0;
            int group_send_to = 0;
            // The try block covers a missing "from" object or field. fromType becomes -1, so
            // publicOnly then drops the message, while any group value read before the failure
            // stays.
            try {
                JsonObject fromObj = json.getAsJsonObject("from");
                fromType = fromObj.get("type").getAsInt();
                fromGroup = fromObj.get("group").getAsInt();
                if (json.has("group_send_to"))
                    group_send_to = json.get("group_send_to").getAsInt();
            } catch (Exception npe) {
                fromType = -1;
                npe.printStackTrace();
            }
            // In public-only mode a message_send is always reported as consumed, even when its
            // sender type is not 1 or 2 and it is dropped. The group filter is skipped.
            if (publicOnly) {
                if(fromType == 1 || fromType == 2){
                    SignalMessage signal = new SignalMessage(json, offsetTime, messageType);
                    messages.add(signal);
                }
                return true;
            }
            if (groupId >= 0) {
                // A message is kept if it was sent to the group, came from the group, or has both
                // values at 0. With groupId 3, from group 0 to group 0 is kept, but from group 2
                // to group 0 is dropped.
                if (group_send_to == groupId || fromGroup == groupId || (fromGroup == 0 && group_send_to == 0)) {
                    SignalMessage signal = new SignalMessage(json, offsetTime, messageType);
                    messages.add(signal);
                }
            } else {
                SignalMessage signal = new SignalMessage(json, offsetTime, messageType);
                messages.add(signal);
            }
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int start, int end, boolean rewind) {
        // Returns null rather than a list. Callers read messages through getMessagesInRange
        // instead.
        return null;
    }

    public List<? extends SignalMessage> getMessagesInRange(int start, int end, int count, boolean rewind) {
        int startIdx, endIdx;
        if (rewind) {
            startIdx = SignalListUtils.indexOfFirst(messages, start, false);
            endIdx = SignalListUtils.indexOfFirst(messages, end, false);
            // A rewind searches from the start of the list and resets sliceIndex. Normal play goes
            // on from sliceIndex, and the end index found becomes the new sliceIndex.
            sliceIndex = 0;
        } else {
            startIdx = SignalListUtils.indexInRange(messages, sliceIndex, start, false);
            sliceIndex = endIdx = SignalListUtils.indexInRange(messages, sliceIndex, end, false);
        }
        // Caps the result at count messages ending at endIdx. With startIdx 2, endIdx 10 and count
        // 5, the range starts at max(2, 5) = 5.
        return SignalListUtils.subList(messages, Math.max(startIdx, endIdx - count), endIdx);
    }

    @Override
    public void clear() {
        messages.clear();
    }

    public void setPublicOnly(boolean publicOnly) {
        this.publicOnly = publicOnly;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
