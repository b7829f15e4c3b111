package com.baijiayun.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.baijiayun.videoplayer.bean.BreakPointMemoryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Play positions (seconds) per video id, kept in the app's SharedPreferences so playback can
 * resume where it stopped. Non-immediate saves are written out every SAVE_EVERY calls; immediate
 * saves and close() write at once.
 */
public class PlayProgressStore {
    private static final String PREFS_NAME = "bjy_play_progress";
    private static final String KEY_RECORDS = "records";
    private static final int SAVE_EVERY = 10;

    private final Gson gson = new Gson();
    private SharedPreferences prefs;
    private List<BreakPointMemoryModel> records;
    private int unsaved;

    public PlayProgressStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<BreakPointMemoryModel> saved = null;
        try {
            saved = gson.fromJson(prefs.getString(KEY_RECORDS, null), new TypeToken<List<BreakPointMemoryModel>>() {
            }.getType());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        records = saved == null ? new ArrayList<>() : new ArrayList<>(saved);
    }

    /**
     * Returns the saved position in seconds; 0 when none is saved or the video was played to its
     * end.
     */
    public synchronized int getSavedPosition(long videoId) {
        int index = records == null ? -1 : records.indexOf(new BreakPointMemoryModel(videoId, 0, 0));
        if (index < 0) {
            return 0;
        }
        BreakPointMemoryModel record = records.get(index);
        if (record.duration > 0 && record.pos >= record.duration) {
            return 0;
        }
        return Math.max(record.pos, 0);
    }

    public synchronized void saveProgress(long videoId, int position, int duration, boolean immediately) {
        if (records == null) {
            return;
        }
        BreakPointMemoryModel record = new BreakPointMemoryModel(videoId, position, duration);
        records.remove(record);
        records.add(record);
        if (immediately || ++unsaved >= SAVE_EVERY) {
            flush();
        }
    }

    /**
     * Writes what is still unsaved; the store keeps no more records afterwards.
     */
    public synchronized void close() {
        if (records == null) {
            return;
        }
        if (unsaved > 0) {
            flush();
        }
        records = null;
        prefs = null;
    }

    private void flush() {
        unsaved = 0;
        prefs.edit().putString(KEY_RECORDS, gson.toJson(records)).apply();
    }
}
