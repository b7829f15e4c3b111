/*
 * Defines the Room table row for one cached video: a unique key, a timestamp, paths to the video
 * and index files, and the file size. The timestamp column is indexed for queries that sort or
 * filter by it.
 */
package com.baijiayun.videoplayer;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "video_cache_table", indices = {@Index(value = "key", unique = true), @Index({"timestamp"})})
public class VideoCacheEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;

    @ColumnInfo(name = "key")
    public String cacheKey;

    @ColumnInfo(name = "timestamp")
    public long timestamp;

    @ColumnInfo(name = "video_path")
    public String videoPath;

    @ColumnInfo(name = "index_path")
    public String indexPath;

    @ColumnInfo(name = "file_size")
    public long fileSize;
}
