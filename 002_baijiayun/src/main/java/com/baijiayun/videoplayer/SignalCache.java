/*
 * Serves signal messages for a time window from an array of JSON segment files, keeping only one
 * segment parsed at a time. Each query picks the segment that covers the end of the window. If
 * that differs from the loaded one, the segment's array is streamed message by message into a
 * MessageSendSelector. The selector then returns the messages in range. setPublicOnly and
 * setGroupId pass straight through to that selector.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SignalCache {

    public MessageSendSelector cache;
    /**
     * Index of the loaded segment; -1 means none is loaded.
     */
    public volatile int currentIndex;
    public OffsetTimestampReader[] segments;

    public SignalCache(OffsetTimestampReader[] segments) {
        this.cache = new MessageSendSelector();
        this.segments = segments;
        this.currentIndex = -1;
    }

    public void clear() {
        this.cache.clear();
    }

    public List<? extends SignalMessage> getRecent(int from, int to) {
        // Recent queries are capped at 50 messages and always reset the selector's position.
        return sliceWithLimit(from, to, 50, true);
    }

    public List<? extends SignalMessage> slice(int from, int to) {
        return sliceWithLimit(from, to, Integer.MAX_VALUE, false);
    }

    /**
     * The segment is chosen by the last second of the slice (to is exclusive). Moving to another
     * segment empties the cache and forces a reset. If no segment matches, the loaded one is kept.
     * A failed load still updates currentIndex, so it is not retried until resetIndex.
     */
    public List<? extends SignalMessage> sliceWithLimit(int from, int to, int limit, boolean reset) {
        if (segments == null) return Collections.emptyList();
        // For example, to = 120 looks up second 119.
        int index = findSegment(to - 1);
        if (index >= 0 && index != currentIndex) {
            reset = true;
            this.cache.clear();
            currentIndex = index;
            try {
                loadSegment(this.segments[currentIndex]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cache.getMessagesInRange(from, to, limit, reset);
    }

    public void setPublicOnly(boolean publicOnly) {
        cache.setPublicOnly(publicOnly);
    }

    public void setGroupId(int groupId) {
        cache.setGroupId(groupId);
    }

    public OffsetTimestampReader[] getSegments() {
        return segments;
    }

    public void resetIndex() {
        currentIndex = -1;
    }

    public final void loadSegment(OffsetTimestampReader segment) throws IOException {
        // A null or incomplete segment loads nothing, so the cache stays empty after the clear.
        if (segment == null || !segment.completed) return;
        // The file must hold a top-level JSON array, read one element at a time.
        JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(segment.file));
        reader.beginArray();
        while (reader.hasNext()) {
            parseMessage(reader);
        }
        reader.endArray();
        reader.close();
    }

    public final void parseMessage(JsonReader reader) throws IOException {
        JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
        // Non-objects, and objects missing either field, are skipped.
        if (!(element instanceof JsonObject)) return;
        JsonObject object = (JsonObject) element;
        if (!object.has("message_type")) return;
        if (!object.has("offset_timestamp")) return;
        String message_type = object.get("message_type").getAsString();
        int offset_timestamp = object.get("offset_timestamp").getAsInt();
        cache.doSelector(message_type, offset_timestamp, object);
    }

    public final int findSegment(int second) {
        int index = -1;
        for (int i = 0; i < segments.length; i++) {
            OffsetTimestampReader segment = segments[i];
            if (!segment.completed) continue;
            // Skipping incomplete segments, each segment covers seconds after the previous
            // segment's lastOffset up to its own; the first takes everything up to its own, and
            // the last also takes everything beyond. With lastOffsets 100 and 200, second 50 gives
            // 0, 150 gives 1 and 250 gives 1.
            if ((i == 0 && second <= segment.lastOffset) ||
                    (i == (segments.length - 1) && second > segment.lastOffset) ||
                    ((second <= segment.lastOffset) && (second > segments[i - 1].lastOffset))) {
                index = i;
                break;
            }
        }
        return index;
    }
}
