/*
 * Implements MlogDatabase for Room: it builds the SQLite open helper whose callback creates,
 * validates and drops the bgylog table, sets up change tracking for that table, empties it on
 * request and hands out one shared BgyLogDao. Room calls createOpenHelper and
 * createInvalidationTracker while building the database; onOpen then records the open database and
 * starts tracking, and registered callbacks hear of create, open and destructive migration.
 */
package com.example.mlog.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import com.example.mlog.dao.BgyLogDao;
import com.example.mlog.dao.BgyLogDao_Impl;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of MlogDatabase in the form room-compiler 2.4.2 generates (the build runs
 * no annotation processor). Schema version 1: the bgylog table and Room's identity hash.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MlogDatabase_Impl extends MlogDatabase {
  // Volatile so bgyLogDao's unlocked read sees a DAO fully built by another thread.
  private volatile BgyLogDao _bgyLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version; RoomOpenHelper compares it with the file's version
    // and the hash kept in room_master_table to choose create, migrate or validate. The two
    // strings after the delegate are the expected identity hash and an older hash also accepted.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags must match the description in onValidateSchema,
        // or opening reports a mismatch; AUTOINCREMENT keeps ids of deleted rows from being
        // reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bgylog` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log_level` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `platform` INTEGER NOT NULL, `status` INTEGER NOT NULL, `user_id` TEXT, `log` TEXT, `exception` TEXT, `trace_id` TEXT, `span_id` TEXT, `system_code` TEXT, `model_id` TEXT, `arg1` TEXT, `arg2` TEXT, `arg3` TEXT, `arg4` TEXT, `arg5` TEXT, `arg6` TEXT)");
        // Records the schema's identity hash in row 42 of Room's master table; later opens read it
        // back to check the file matches this schema, and INSERT OR REPLACE keeps a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1123e36564ccdd0160a449f4c78f2ea5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; after the drop, callbacks are told and the tables are
        // created again.
        _db.execSQL("DROP TABLE IF EXISTS `bgylog`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, notifying each callback added through the
        // builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection first so internalInitInvalidationTracker can set up the tracker on
        // it, letting writes to bgylog reach LiveData queries such as findBgyLogbyStatus.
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
        // Drops Room's full-text sync triggers before a migration; with no full-text tables here
        // it finds none.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected bgylog shape: each Column gives name, type, not-null flag, primary-key
        // position (1 for uid, 0 for the rest) and no default.
        final HashMap<String, TableInfo.Column> _columnsBgylog = new HashMap<String, TableInfo.Column>(18);
        _columnsBgylog.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("log_level", new TableInfo.Column("log_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("platform", new TableInfo.Column("platform", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("log", new TableInfo.Column("log", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("exception", new TableInfo.Column("exception", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("trace_id", new TableInfo.Column("trace_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("span_id", new TableInfo.Column("span_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("system_code", new TableInfo.Column("system_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("model_id", new TableInfo.Column("model_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("arg1", new TableInfo.Column("arg1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("arg2", new TableInfo.Column("arg2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("arg3", new TableInfo.Column("arg3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("arg4", new TableInfo.Column("arg4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("arg5", new TableInfo.Column("arg5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgylog.put("arg6", new TableInfo.Column("arg6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBgylog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBgylog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBgylog = new TableInfo("bgylog", _columnsBgylog, _foreignKeysBgylog, _indicesBgylog);
        // Reads the table's real columns, keys and indices from the file; equality with the
        // expected description decides validation.
        final TableInfo _existingBgylog = TableInfo.read(_db, "bgylog");
        if (! _infoBgylog.equals(_existingBgylog)) {
          // The message lists expected and found shapes; RoomOpenHelper turns a failed result into
          // an exception, so the database does not open.
          return new RoomOpenHelper.ValidationResult(false, "bgylog(com.example.mlog.entry.BgyLog).\n"
                  + " Expected:\n" + _infoBgylog + "\n"
                  + " Found:\n" + _existingBgylog);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1123e36564ccdd0160a449f4c78f2ea5", "5b1424643222ee07e0d3d2d8024cbefa");
    // Builds the SQLite helper under the configured name, mlog.db, with the callback above,
    // through the builder's helper factory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so only bgylog is watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bgylog");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed it, since this writes and may run
    // VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The finally block ends the transaction even when the delete fails, rolling back unless it
      // was marked successful.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bgylog`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves logged pages into the main file before VACUUM shrinks it;
      // VACUUM cannot run inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // BgyLogDao_Impl has no getRequiredConverters(); the DAO needs no type converters.
    _typeConvertersMap.put(BgyLogDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto migrations or specs: schema 1 is the only version.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public BgyLogDao bgyLogDao() {
    // Builds the DAO at most once: the unlocked read is the fast path, and the second check under
    // the lock stops two threads making separate instances.
    if (_bgyLogDao != null) {
      return _bgyLogDao;
    } else {
      synchronized(this) {
        if(_bgyLogDao == null) {
          _bgyLogDao = new BgyLogDao_Impl(this);
        }
        return _bgyLogDao;
      }
    }
  }
}
