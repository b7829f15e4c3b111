/*
 * Records each "doc_update" message in arrival order and answers a time query with the single
 * update in effect at that time, not with a range.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DocUpdateMessages extends SignalFilterBase {

    public List<SignalMessage> messages = new ArrayList<>();

    /**
     * Seeds a first=true entry at offset -1, so until clear() runs there is an entry that passes
     * the to >= offset check for any query time of -1 or more.
     */
    public DocUpdateMessages() {
        JsonObject initJsonObj = new JsonObject();
        initJsonObj.addProperty("message_type", "doc_update");
        initJsonObj.addProperty("first", true);
        SignalMessage initItem = new SignalMessage(initJsonObj, -1, "doc_update");
        messages.add(initItem);
    }

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject object) {
        if ("doc_update".equals(messageType)) {
            messages.add(new SignalMessage(object, offsetTimestamp, messageType));
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int from, int to, boolean clear) {
        // Ignores from and clear; returns at most the message indexAtTime picks for to, and only
        // when that index is in range and its offset is not after to.
        int index = SignalListUtils.indexAtTime(messages, to);
        if (messages.size() > index && index >= 0) {
            if (to >= messages.get(index).offsetTimestamp) {
                List<SignalMessage> list = new LinkedList<>();
                list.add(messages.get(index));
                return list;
            }
        }
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        messages.clear();
    }


}
