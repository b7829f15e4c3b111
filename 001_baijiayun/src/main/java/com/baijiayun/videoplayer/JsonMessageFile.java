package com.baijiayun.videoplayer;

import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Describes one JSON array file of messages, its offset range and whether it may be read.
 * MessageTimeline skips files whose loaded flag is false.
 */
public class JsonMessageFile {

    public File file;
    public String label;
    public int firstOffset;
    public int lastOffset;
    public boolean loaded;


    public JsonMessageFile() {

    }

    public JsonMessageFile(int firstOffset, int lastOffset, File file) {
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
        this.file = file;
    }

    /**
     * lastOffset ends as the last element's offset_timestamp in array order, not the largest.
     * firstOffset is captured only when it starts below -1, e.g. -2 becomes the first element's
     * offset. Elements that are not objects or lack an offset_timestamp are skipped.
     */
    public void readOffsets() {
        try (JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(file))) {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
                JsonElement offsetElement = element.isJsonObject()
                        ? ((JsonObject) element).get("offset_timestamp") : null;
                if (offsetElement == null || !offsetElement.isJsonPrimitive()) {
                    continue;
                }
                int offset = offsetElement.getAsInt();
                lastOffset = offset;
                if (firstOffset < -1) {
                    firstOffset = offset;
                }

            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
