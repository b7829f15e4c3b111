/*
 * Implements the Room database for video_cache_table. createOpenHelper supplies the
 * schema-version-1 hooks: on a fresh file they create the table, its two indexes and Room's master
 * table with the identity string. On open they compare the live table with the expected columns
 * and indexes. The invalidation tracker watches only this table, clearAllTables empties it and
 * compacts the file, and getVideoCacheDao lazily creates one DAO per database instance.
 */
package com.baijiayun.videoplayer.cache;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.baijiayun.videoplayer.VideoCacheDao;
import com.baijiayun.videoplayer.VideoCacheDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VideoDatabase_Impl extends VideoDatabase {
	/**
	 * volatile so the unlocked read in getVideoCacheDao sees a DAO only once it is fully
	 * constructed.
	 */
	public volatile VideoCacheDao _videoCacheDao;

	@Override
	public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// The 1 given to Delegate is the schema version and must match @Database(version = 1). The
		// two strings after the delegate are the identity hash stored in room_master_table and a
		// legacy hash, which Room compares on open to detect a schema mismatch.
		SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("CREATE TABLE IF NOT EXISTS `video_cache_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `timestamp` INTEGER NOT NULL, `video_path` TEXT, `index_path` TEXT, `file_size` INTEGER NOT NULL)");
				// Unique on key: a second row with the same non-null key is rejected, though
				// SQLite lets several rows have a NULL key.
				_db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_video_cache_table_key` ON `video_cache_table` (`key`)");
				_db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_cache_table_timestamp` ON `video_cache_table` (`timestamp`)");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// Fixed id 42 with INSERT OR REPLACE keeps a single row holding the identity
				// string that must match the one passed to RoomOpenHelper.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '79de0054a47429ea2154be880c6cedcd')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Runs on destructive migration; the table is dropped before callbacks are told,
				// so they see the emptied schema.
				_db.execSQL("DROP TABLE IF EXISTS `video_cache_table`");
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			@Override
			public void onCreate(SupportSQLiteDatabase _db) {
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// The connection is stored and the tracker started before user onOpen callbacks
				// run, so those callbacks can already run queries that notify observers.
				mDatabase = _db;
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				final HashMap<String, TableInfo.Column> _columnsVideoCacheTable = new HashMap<String, TableInfo.Column>(6);
				// notNull true for _id, timestamp and file_size matches NOT NULL in the CREATE
				// statement, and _id is primary key position 1.
				_columnsVideoCacheTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsVideoCacheTable.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsVideoCacheTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsVideoCacheTable.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsVideoCacheTable.put("index_path", new TableInfo.Column("index_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsVideoCacheTable.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCacheTable = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesVideoCacheTable = new HashSet<TableInfo.Index>(2);
				_indicesVideoCacheTable.add(new TableInfo.Index("index_video_cache_table_key", true, Arrays.asList("key"), Arrays.asList("ASC")));
				_indicesVideoCacheTable.add(new TableInfo.Index("index_video_cache_table_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
				final TableInfo _infoVideoCacheTable = new TableInfo("video_cache_table", _columnsVideoCacheTable, _foreignKeysVideoCacheTable, _indicesVideoCacheTable);
				final TableInfo _existingVideoCacheTable = TableInfo.read(_db, "video_cache_table");
				// Any difference in column names, types, nullability, primary key or indexes fails
				// validation; the message lists the expected and found schemas.
				if (!_infoVideoCacheTable.equals(_existingVideoCacheTable)) {
					return new RoomOpenHelper.ValidationResult(false, "video_cache_table(com.baijiayun.videoplayer.cache.VideoCacheBean).\n"
							+ " Expected:\n" + _infoVideoCacheTable + "\n"
							+ " Found:\n" + _existingVideoCacheTable);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "79de0054a47429ea2154be880c6cedcd", "483a0d27a83aec89a4e2f3e68b7ac044");
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openCallback)
				.build();
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	public InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Only video_cache_table is observed; there are no shadow tables or views.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video_cache_table");
	}

	@Override
	public void clearAllTables() {
		// Refuses to run on the main thread because the delete, checkpoint and VACUUM can block.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			_db.execSQL("DELETE FROM `video_cache_table`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// Runs even if the delete failed: a full WAL checkpoint and then VACUUM reclaim file
			// space, but VACUUM is skipped while an outer transaction is open because SQLite
			// refuses it inside one.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
		_typeConvertersMap.put(VideoCacheDao.class, VideoCacheDaoImpl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
		return _autoMigrationSpecsSet;
	}

	@NonNull
	@Override
	public List<Migration> getAutoMigrations(
			@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		// Empty list: no automatic migrations are declared for this schema.
		return Arrays.asList();
	}

	@Override
	public VideoCacheDao getVideoCacheDao() {
		// Fast path without locking; the synchronized block re-checks so only one DAO is built per
		// database.
		if (_videoCacheDao != null) {
			return _videoCacheDao;
		} else {
			synchronized (this) {
				if(_videoCacheDao == null) {
					_videoCacheDao = new VideoCacheDaoImpl(this);
				}
				return _videoCacheDao;
			}
		}
	}
}
