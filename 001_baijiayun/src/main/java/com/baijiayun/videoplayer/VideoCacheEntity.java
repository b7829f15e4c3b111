package com.baijiayun.videoplayer;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One cached video per key through the unique index; timestamp is indexed for queries by time.
 * Room assigns _id on insert when id is 0.
 */
@Entity(tableName = "video_cache_table"
        , indices = {@Index(value = {"key"}, unique = true)
        , @Index(value = {"timestamp"})
})
public class VideoCacheEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    @ColumnInfo(name = "key")
    public String key;

    @ColumnInfo(name = "timestamp")
    public long timestamp;

    @ColumnInfo(name = "video_path")
    public String videoPath;

    @ColumnInfo(name = "index_path")
    public String indexPath;

    @ColumnInfo(name = "file_size")
    public long fileSize;
}
