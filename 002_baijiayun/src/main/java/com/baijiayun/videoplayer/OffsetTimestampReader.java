/*
 * Streams a JSON array of signal objects from a file and records the offset_timestamp of the
 * elements it reads. The file is not loaded into memory as a whole. completed and name are plain
 * fields set from outside.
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

/**
 * 读取文件中信号的首末 offset_timestamp
 */
public class OffsetTimestampReader {
    public int firstOffset;
    public int lastOffset;
    public File file;
    public boolean completed;
    public String name;

    public OffsetTimestampReader() {
    }

    public OffsetTimestampReader(int firstOffset, int lastOffset, File file) {
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
        this.file = file;
    }

    public void readOffsets() {
        // try-with-resources closes the JsonReader, and with it the FileReader, on both success
        // and failure.
        try (JsonReader reader = PBJsonUtils.gson.newJsonReader(new FileReader(file))) {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
                JsonObject o = (JsonObject) element;
                int off = o.get("offset_timestamp").getAsInt();
                // Overwritten for every element, so after a full pass lastOffset holds the last
                // element's offset.
                lastOffset = off;
                // firstOffset is replaced only while it is below -1. A reader made with the
                // no-argument constructor starts at 0 and keeps 0.
                if (firstOffset < -1) {
                    firstOffset = off;
                }
            }
            reader.endArray();
        } catch (IOException e) {
            // On an IOException the fields keep whatever was read before the failure.
            e.printStackTrace();
        }
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
