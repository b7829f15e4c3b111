/*
 * Serves playback messages for a time window by combining two sources: a series of JSON files
 * split by time, read into mainCache, and an optional current file, read into overlayCache and
 * time-shifted by slice markers. fetchMessages picks the file covering the window end, reloads
 * mainCache only when that file changes, then appends overlay messages and sorts everything by
 * offset. setCurrentFile fills pendingMessages from the slice file, and a file takes part only
 * once its loaded flag is set.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessageTimeline {

    public MessageCache mainCache = new MessageCache();
    public MessageCache overlayCache = new MessageCache();
    public SliceCollector sliceCollector = new SliceCollector();
    public JsonMessageFile[] files;
    /**
     * Index into files for the messages mainCache now holds; -1 means none, which forces a reload
     * on the next fetch that finds a file.
     */
    public volatile int currentIndex;
    public JsonMessageFile currentFile;

    /**
     * Slice markers from the slice file; each one's effective timestamp starts a segment that
     * overlay offsets are shifted onto.
     */
    public List<MessageItem> pendingMessages = new ArrayList<>();

    public MessageTimeline(JsonMessageFile[] files) {
        this.files = files;
        currentIndex = -1;
    }

    /**
     * currentIndex is kept, so mainCache is refilled only when the target file index changes or
     * resetIndex was called.
     */
    public void clearCaches() {
        mainCache.clear();
        overlayCache.clear();
    }

    public List<? extends MessageItem> getRecentMessages(int from, int to) {
        return fetchMessages(from, to, 50, true);
    }

    public List<? extends MessageItem> getMessages(int from, int to) {
        return fetchMessages(from, to, Integer.MAX_VALUE, false);

    }

    public List<? extends MessageItem> fetchMessages(int from, int to, int count, boolean clear) {

        if (files == null) {
            return Collections.emptyList();
        }

        // A current file that is set but not yet loaded blocks all results, including those from
        // the main files.
        if (currentFile != null && !currentFile.loaded) {
            return Collections.emptyList();
        }

        int newIndex = findFileIndex(to);

        if (newIndex >= 0) {

            // Moving to another file forces clear=true and empties mainCache before reading the
            // new file; when findFileIndex returns -1, the previous cache is kept.
            if (newIndex != currentIndex) {
                clear = true;
                mainCache.clear();
                currentIndex = newIndex;
                try {
                    readFileMessages(files[currentIndex], false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        List<MessageItem> result = new ArrayList<>(mainCache.getMessages(from, to, count, clear));

        if (currentFile != null && currentFile.loaded) {
            result.addAll(fetchFromCurrentFile(from, to, Integer.MAX_VALUE, clear));
            Collections.sort(result, (left, right) -> left.offsetTimestamp - right.offsetTimestamp);
        }
        return result;
    }


    public List<? extends MessageItem> fetchFromCurrentFile(final int from, final int to, int count, boolean clear) {
        if (currentFile == null) {
            return Collections.emptyList();
        }
        overlayCache.clear();
        try {
            readFileMessages(currentFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With zero or one slice marker no shifting applies, and overlay messages for from..to are
        // returned as stored.
        if (pendingMessages.size() <= 1) {
            return overlayCache.getMessages(from, to, count, clear);
        }

        List<MessageItem> result = new ArrayList<>();
        int end = to;
        // Walks markers from last to first. Each segment runs from its marker's start up to end,
        // which is the later segment's start (at first, to). Example: markers 0 and 100, from=50,
        // to=150: marker 100 fetches 0..50 shifted to 100..150, then marker 0 fetches 50..100
        // unshifted. Markers above from but at or past end are skipped.
        for (int position = pendingMessages.size() - 1; position >= 0; position--) {
            MessageItem item = pendingMessages.get(position);
            int start = item.getEffectiveTimestamp();
            if (start == -1) start = 0;
            int low;
            int high;
            if (from < start && start < end) {
                low = 0;
                high = end - start;
            } else if (start <= from) {
                low = from - start;
                high = end - start;
            } else {
                continue;
            }
            end = start;
            // low >= high once from lies past this segment: from=150 with markers 0 and 100 makes
            // marker 0 ask for 150..100, which yields nothing.
            List<? extends MessageItem> list = (low < high) ? overlayCache.getMessages(low, high, count, true) : Collections.emptyList();
            for (MessageItem j : list) {
                j.offsetTimestamp += start;
            }
            result.addAll(list);
        }
        return result;
    }

    public void setCacheEnabled(boolean enabled) {
        mainCache.setCacheEnabled(enabled);
    }

    public void setCacheLimit(int limit) {
        mainCache.setCacheLimit(limit);
    }


    public void setCurrentFile(JsonMessageFile file, File sliceFile) {
        currentFile = file;
        loadSliceMessages(sliceFile);
    }

    /**
     * Returns a fresh list with currentFile after the files; when files is null the result is
     * empty even if currentFile is set.
     */
    public List<JsonMessageFile> getFiles() {
        if (files == null) {
            return new ArrayList<>();
        }
        List<JsonMessageFile> r = new ArrayList<>(Arrays.asList(files));
        if (currentFile != null) {
            r.add(currentFile);
        }
        return r;
    }

    public void resetIndex() {
        currentIndex = -1;
    }

    public final void readFileMessages(JsonMessageFile messageFile, boolean overlay) throws IOException {
        if (messageFile == null || !messageFile.loaded) {
            return;
        }
        JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(messageFile.file));
        reader.beginArray();
        while (reader.hasNext()) {
            readMessage(reader, overlay);
        }
        reader.endArray();
        reader.close();
    }

    /**
     * Elements that are not objects, or that lack message_type or offset_timestamp, are dropped;
     * the rest go to the overlay or main cache's doSelector.
     */
    public final void readMessage(JsonReader reader, boolean overlay) throws IOException {
        JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
        if (!(element instanceof JsonObject)) {
            return;
        }
        JsonObject object = (JsonObject) element;
        if (!object.has("message_type")) {
            return;
        }
        if (!object.has("offset_timestamp")) {
            return;
        }
        String type = object.get("message_type").getAsString();
        int offset = object.get("offset_timestamp").getAsInt();

        if (overlay) {
            overlayCache.doSelector(type, offset, object);
        } else {
            mainCache.doSelector(type, offset, object);
        }
    }

    public final void loadSliceMessages(File sliceFile) {
        try {
            JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(sliceFile));
            reader.beginArray();
            while (reader.hasNext()) {
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
                if (!(element instanceof JsonObject)) {
                    continue;
                }
                JsonObject object = (JsonObject) element;
                if (!object.has("message_type")) {
                    continue;
                }
                if (!object.has("offset_timestamp")) {
                    continue;
                }
                String type = object.get("message_type").getAsString();
                int offset = object.get("offset_timestamp").getAsInt();
                sliceCollector.doSelector(type, offset, object);
            }
            reader.endArray();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // pendingMessages is rebuilt from everything the collector holds, even when reading the
        // slice file failed.
        pendingMessages.clear();
        pendingMessages.addAll(sliceCollector.slice(-1, Integer.MAX_VALUE, false));
    }

    public final int findFileIndex(int offset) {
        // Files split time by lastOffset. File 0 takes offsets up to its lastOffset, file i takes
        // offsets above files[i-1].lastOffset up to its own, and the last file also takes anything
        // beyond. With lastOffsets 100, 200 and 300, offset 50 maps to 0, 150 to 1 and 350 to 2.
        // Unloaded files are skipped, and -1 comes back when nothing matches.
        int r = -1;
        for (int i = 0; i < files.length; i++) {
            JsonMessageFile file = files[i];
            if (file.loaded) {
                if (i == 0 && offset <= file.lastOffset) {
                    return i;
                } else if (i == files.length - 1 && offset > file.lastOffset) {
                    return i;
                } else if (offset <= file.lastOffset && offset > files[i - 1].lastOffset) {
                    return i;
                }
            }
        }
        return r;
    }

}
