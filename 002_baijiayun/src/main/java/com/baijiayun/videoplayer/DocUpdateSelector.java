/*
 * Keeps a time-ordered list of document update signals and, for a given time, returns the single
 * update that applies then. The constructor adds a made-up first update at offset -1, so a lookup
 * at any non-negative time finds an entry even before any real update has arrived.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DocUpdateSelector extends EventSelector {

    public List<SignalMessage> docUpdates = new ArrayList<>();
    public DocUpdateSelector() {
        JsonObject obj = new JsonObject();
        obj.addProperty("message_type", "doc_update");
        // "first": true marks the made-up seed entry. clear() removes the seed along with the real
        // updates.
        obj.addProperty("first", true);
        SignalMessage msg = new SignalMessage(obj, -1, "doc_update");
        docUpdates.add(msg);
    }

    @Override
    public boolean doSelector(String messageType, int offsetTime, JsonObject json) {
        if ("doc_update".equals(messageType)) {
            docUpdates.add(new SignalMessage(json, offsetTime, messageType));
            return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int start, int end, boolean rewind) {
        int index = SignalListUtils.indexAtTime(docUpdates, end);
        // The singleton is returned only if the index is valid and end is at or after that entry's
        // offsetTimestamp. Otherwise the result is an empty immutable list.
        if (index >= 0 && docUpdates.size() > index && end >= docUpdates.get(index).offsetTimestamp) {
            List<SignalMessage> result = new LinkedList<>();
            result.add(docUpdates.get(index));
            return result;
        }
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        docUpdates.clear();
    }
}
