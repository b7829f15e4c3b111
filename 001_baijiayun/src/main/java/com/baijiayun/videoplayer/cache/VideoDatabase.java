/*
 * Room database for the video cache table, stored in video_play.db at schema version 1;
 * getInstance lazily builds one shared instance.
 */
package com.baijiayun.videoplayer.cache;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.baijiayun.videoplayer.VideoCacheDao;
import com.baijiayun.videoplayer.VideoCacheEntity;

@Database(entities = VideoCacheEntity.class, version = 1, exportSchema = false)
public abstract class VideoDatabase extends RoomDatabase {

    public volatile static VideoDatabase instance;


    public static VideoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoDatabase.class) {
                // Checked again under the lock so two threads that both saw null build only one
                // database; volatile lets the unlocked first check see a finished object.
                if (instance == null) {
                    instance = Room.databaseBuilder(context, VideoDatabase.class, "video_play.db")
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract VideoCacheDao getVideoCacheDao();
}
