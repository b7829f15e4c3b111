/*
 * Declares the Room operations on video_cache_table: upsert an entity, delete it, list all rows
 * newest first by timestamp, and fetch one row by key.
 */
package com.baijiayun.videoplayer;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VideoCacheDao {
    /**
     * REPLACE overwrites a conflicting row instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoCacheEntity entity);

    @Delete
    void delete(VideoCacheEntity entity);

    @Query("select * from video_cache_table order by timestamp desc")
    List<VideoCacheEntity> getAll();

    @Query("select * from video_cache_table where `key`= :key ")
    VideoCacheEntity getByKey(String key);

}
