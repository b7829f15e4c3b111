/*
 * Implements VideoCacheDao on a RoomDatabase by binding SQL statements and mapping cursor rows to
 * VideoCacheEntity. Writes use adapters built once in the constructor and run inside a
 * transaction. Reads acquire a pooled query, bind its arguments and walk the cursor, and the
 * cursor is closed and the query released in finally. Columns map _id to id, key to cacheKey,
 * timestamp to timestamp, video_path to videoPath, index_path to indexPath and file_size to
 * fileSize.
 */
package com.baijiayun.videoplayer;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoCacheDaoImpl implements VideoCacheDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<VideoCacheEntity> __insertionAdapterOfVideoCacheEntity;

  public final EntityDeletionOrUpdateAdapter<VideoCacheEntity> __deletionAdapterOfVideoCacheEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public VideoCacheDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Shared adapter, so one compiled INSERT is rebound for each entity.
    this.__insertionAdapterOfVideoCacheEntity = new EntityInsertionAdapter<VideoCacheEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL instead of 0. A nonzero id is written as is, and
        // OR REPLACE overwrites any row it collides with.
        return "INSERT OR REPLACE INTO `video_cache_table` (`_id`,`key`,`timestamp`,`video_path`,`index_path`,`file_size`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      // Placeholders 1 to 6 follow the column order of the INSERT. Strings are bound as NULL when
      // absent because bindString does not take null.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final VideoCacheEntity value) {
        stmt.bindLong(1, value.id);
        if (value.cacheKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cacheKey);
        }
        stmt.bindLong(3, value.timestamp);
        if (value.videoPath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.videoPath);
        }
        if (value.indexPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.indexPath);
        }
        stmt.bindLong(6, value.fileSize);
      }
    };
    this.__deletionAdapterOfVideoCacheEntity = new EntityDeletionOrUpdateAdapter<VideoCacheEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows are matched by _id alone, so only the entity's id matters; its other fields are
        // ignored.
        return "DELETE FROM `video_cache_table` WHERE `_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final VideoCacheEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "delete from video_cache_table where `key` = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VideoCacheEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoCacheEntity.insert(entity);
      // Only this call commits. If the insert throws, endTransaction in finally rolls the write
      // back and the exception propagates.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VideoCacheEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's count of removed rows is discarded, so deleting an entity that has no row does
      // nothing.
      __deletionAdapterOfVideoCacheEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoCacheEntity> getAll() {
    final String _sql = "select * from video_cache_table order by timestamp desc";
    // The query comes from a pool keyed by argument count, zero here, and must be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop; a missing column throws
      // instead of reading a wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
      final int _cursorIndexOfIndexPath = CursorUtil.getColumnIndexOrThrow(_cursor, "index_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      // Presized from getCount; an empty table yields an empty list, not null.
      final List<VideoCacheEntity> _result = new ArrayList<VideoCacheEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoCacheEntity _item;
        _item = new VideoCacheEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // Text columns may hold NULL, so each is checked with isNull before getString.
        if (_cursor.isNull(_cursorIndexOfCacheKey)) {
          _item.cacheKey = null;
        } else {
          _item.cacheKey = _cursor.getString(_cursorIndexOfCacheKey);
        }
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfVideoPath)) {
          _item.videoPath = null;
        } else {
          _item.videoPath = _cursor.getString(_cursorIndexOfVideoPath);
        }
        if (_cursor.isNull(_cursorIndexOfIndexPath)) {
          _item.indexPath = null;
        } else {
          _item.indexPath = _cursor.getString(_cursorIndexOfIndexPath);
        }
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoCacheEntity getByKey(final String key) {
    final String _sql = "select * from video_cache_table where `key`= ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null key binds SQL NULL, and key = NULL is never true in SQL, so a null key always yields
    // null.
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "video_path");
      final int _cursorIndexOfIndexPath = CursorUtil.getColumnIndexOrThrow(_cursor, "index_path");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final VideoCacheEntity _result;
      // Only the first matching row is read; further rows with the same key are ignored, and no
      // match returns null.
      if(_cursor.moveToFirst()) {
        _result = new VideoCacheEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfCacheKey)) {
          _result.cacheKey = null;
        } else {
          _result.cacheKey = _cursor.getString(_cursorIndexOfCacheKey);
        }
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfVideoPath)) {
          _result.videoPath = null;
        } else {
          _result.videoPath = _cursor.getString(_cursorIndexOfVideoPath);
        }
        if (_cursor.isNull(_cursorIndexOfIndexPath)) {
          _result.indexPath = null;
        } else {
          _result.indexPath = _cursor.getString(_cursorIndexOfIndexPath);
        }
        _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every column maps to long or String, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
