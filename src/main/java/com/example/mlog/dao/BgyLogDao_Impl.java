/*
 * Stores and reads BgyLog rows in the bgylog table through a Room database, mapping each entity's
 * five numeric fields and thirteen nullable text fields to eighteen columns. Writes go through
 * three adapters built once in the constructor. The insert, delete and update methods each wrap
 * their adapter in a transaction, so a batch either commits whole or rolls back. Reads come in two
 * forms: LiveData queries that re-run whenever bgylog changes, and blocking queries that run at
 * once on the calling thread and return a list. Every read maps rows the same way, resolving
 * column indices by name before walking the cursor.
 */
package com.example.mlog.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.mlog.entry.BgyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BgyLogDao_Impl implements BgyLogDao {
  // The database that every adapter, transaction and query here runs against; it is set once in
  // the constructor and shared by all methods.
  private final RoomDatabase __db;

  // Binds a whole BgyLog into the insert statement; parameter order must match the column list in
  // its createQuery, from position 1 for uid through 18 for arg6.
  private final EntityInsertionAdapter<BgyLog> __insertionAdapterOfBgyLog;

  // Deletes by key alone: it binds only uid, so the other fields of the passed entity play no part
  // in choosing the row.
  private final EntityDeletionOrUpdateAdapter<BgyLog> __deletionAdapterOfBgyLog;

  // Rewrites every column of the row whose uid matches; it needs 19 bindings, one more than the
  // insert, for the WHERE key.
  private final EntityDeletionOrUpdateAdapter<BgyLog> __updateAdapterOfBgyLog;

  // Builds the three write adapters eagerly against the given database; each prepares its SQL when
  // first used and can reuse it on later calls on this same instance.
  public BgyLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBgyLog = new EntityInsertionAdapter<BgyLog>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so an entity whose uid is still 0 is not
        // written with a literal key 0, while any non-zero uid is inserted as given. OR ABORT
        // makes a constraint clash throw, and the surrounding transaction in insert then rolls
        // back the whole batch.
        return "INSERT OR ABORT INTO `bgylog` (`uid`,`log_level`,`create_time`,`platform`,`status`,`user_id`,`log`,`exception`,`trace_id`,`span_id`,`system_code`,`model_id`,`arg1`,`arg2`,`arg3`,`arg4`,`arg5`,`arg6`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BgyLog value) {
        // uid is read as a field while the rest go through getters; when it is 0 the nullif in the
        // SQL stores it as NULL.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.getLogLevel());
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getPlatform());
        stmt.bindLong(5, value.getStatus());
        // The same null check repeats for positions 6 to 18; a new column must be added both here
        // and to the column list at the same position, or values shift into the wrong columns.
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getLog() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLog());
        }
        if (value.getException() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getException());
        }
        if (value.getTraceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTraceId());
        }
        if (value.getSpanId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSpanId());
        }
        if (value.getSystemCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSystemCode());
        }
        if (value.getModelId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getModelId());
        }
        if (value.getArg1() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getArg1());
        }
        if (value.getArg2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getArg2());
        }
        if (value.getArg3() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getArg3());
        }
        if (value.getArg4() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getArg4());
        }
        if (value.getArg5() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getArg5());
        }
        if (value.getArg6() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getArg6());
        }
      }
    };
    this.__deletionAdapterOfBgyLog = new EntityDeletionOrUpdateAdapter<BgyLog>(__db) {
      @Override
      public String createQuery() {
        // Matches on key only: an entity whose uid is not in the table deletes nothing and raises
        // no error.
        return "DELETE FROM `bgylog` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BgyLog value) {
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfBgyLog = new EntityDeletionOrUpdateAdapter<BgyLog>(__db) {
      @Override
      public String createQuery() {
        // SET `uid` = ? writes back the same uid that WHERE matches, because the bind below puts
        // value.uid at both position 1 and position 19; OR ABORT makes a constraint failure throw
        // and roll back the batch in update.
        return "UPDATE OR ABORT `bgylog` SET `uid` = ?,`log_level` = ?,`create_time` = ?,`platform` = ?,`status` = ?,`user_id` = ?,`log` = ?,`exception` = ?,`trace_id` = ?,`span_id` = ?,`system_code` = ?,`model_id` = ?,`arg1` = ?,`arg2` = ?,`arg3` = ?,`arg4` = ?,`arg5` = ?,`arg6` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BgyLog value) {
        // Positions 1 to 18 mirror the insert binding, except that uid is sent as is here, with no
        // mapping of 0 to NULL.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.getLogLevel());
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getPlatform());
        stmt.bindLong(5, value.getStatus());
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getLog() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLog());
        }
        if (value.getException() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getException());
        }
        if (value.getTraceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTraceId());
        }
        if (value.getSpanId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSpanId());
        }
        if (value.getSystemCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSystemCode());
        }
        if (value.getModelId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getModelId());
        }
        if (value.getArg1() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getArg1());
        }
        if (value.getArg2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getArg2());
        }
        if (value.getArg3() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getArg3());
        }
        if (value.getArg4() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getArg4());
        }
        if (value.getArg5() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getArg5());
        }
        if (value.getArg6() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getArg6());
        }
        // Position 19 is the WHERE key; an entity with uid 42 changes only the row whose uid is
        // 42, and if no such row exists nothing changes.
        stmt.bindLong(19, value.uid);
      }
    };
  }

  // Inserts all given logs in one transaction; with no arguments the transaction opens and commits
  // with nothing written.
  @Override
  public void insert(final BgyLog... bgyLogs) {
    // Rejects a call from inside a suspending transaction of this database, where this blocking
    // transaction must not be opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBgyLog.insert(bgyLogs);
      // Marks success only after every row was written; if any insert throws, this is skipped and
      // endTransaction rolls back all rows of the call.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction always ends, committing only when setTransactionSuccessful
      // ran first.
      __db.endTransaction();
    }
  }

  // Deletes each given log by uid inside one transaction; the deleted-row count that
  // handleMultiple returns is dropped, so callers cannot tell whether any row matched.
  @Override
  public void delete(final BgyLog... bgyLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBgyLog.handleMultiple(bgyLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each given log by uid in one transaction; as in delete, the changed-row count is
  // dropped, and a failure on one entity rolls back the others.
  @Override
  public void update(final BgyLog... bgyLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBgyLog.handleMultiple(bgyLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns one page of logs with the given status as LiveData; the query does not run here but
  // whenever the LiveData is active and bgylog has changed, off the calling thread.
  @Override
  public LiveData<List<BgyLog>> findBgyLogbyStatus(int status, int pagesize, int index) {
    // OFFSET is index*pagesize, so index counts pages from 0: with pagesize 20 and index 2, 40
    // rows are skipped and the page holds rows 41 to 60 of the matching set. pagesize is bound
    // twice because it appears at both LIMIT and inside OFFSET.
    final String _sql = "SELECT * FROM bgylog WHERE status = ? LIMIT ? OFFSET (?*?) ";
    // 4 is the count of ? placeholders; acquire may hand back a pooled statement object, which
    // must be released afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pagesize);
    _argIndex = 3;
    _statement.bindLong(_argIndex, index);
    _argIndex = 4;
    // Position 4 is the second factor of OFFSET; dropping this bind would leave that placeholder
    // unset.
    _statement.bindLong(_argIndex, pagesize);
    // Watches only the bgylog table, and false means call() does not run inside a transaction.
    // Each invalidation re-runs call() and posts a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bgylog"}, false, new Callable<List<BgyLog>>() {
      @Override
      public List<BgyLog> call() throws Exception {
        // No cancellation signal and no cursor copy; the cursor is read in full and closed before
        // the list is returned.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved by name once per run, before the row loop; a missing column
          // throws instead of reading the wrong one.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
          final int _cursorIndexOfException = CursorUtil.getColumnIndexOrThrow(_cursor, "exception");
          final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
          final int _cursorIndexOfSpanId = CursorUtil.getColumnIndexOrThrow(_cursor, "span_id");
          final int _cursorIndexOfSystemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "system_code");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
          final int _cursorIndexOfArg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg1");
          final int _cursorIndexOfArg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg2");
          final int _cursorIndexOfArg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg3");
          final int _cursorIndexOfArg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg4");
          final int _cursorIndexOfArg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg5");
          final int _cursorIndexOfArg6 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg6");
          // Sized from the row count up front; an empty result yields an empty list, never null.
          final List<BgyLog> _result = new ArrayList<BgyLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BgyLog _item;
            _item = new BgyLog();
            _item.uid = _cursor.getInt(_cursorIndexOfUid);
            _item.setLogLevel(_cursor.getInt(_cursorIndexOfLogLevel));
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setPlatform(_cursor.getInt(_cursorIndexOfPlatform));
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            // A NULL text column comes back as null through getString, matching the null checks
            // made when binding.
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setLog(_cursor.getString(_cursorIndexOfLog));
            _item.setException(_cursor.getString(_cursorIndexOfException));
            _item.setTraceId(_cursor.getString(_cursorIndexOfTraceId));
            _item.setSpanId(_cursor.getString(_cursorIndexOfSpanId));
            _item.setSystemCode(_cursor.getString(_cursorIndexOfSystemCode));
            _item.setModelId(_cursor.getString(_cursorIndexOfModelId));
            _item.setArg1(_cursor.getString(_cursorIndexOfArg1));
            _item.setArg2(_cursor.getString(_cursorIndexOfArg2));
            _item.setArg3(_cursor.getString(_cursorIndexOfArg3));
            _item.setArg4(_cursor.getString(_cursorIndexOfArg4));
            _item.setArg5(_cursor.getString(_cursorIndexOfArg5));
            _item.setArg6(_cursor.getString(_cursorIndexOfArg6));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a failed mapping does not leave the cursor open; the statement is
          // not released here because later invalidations run it again.
          _cursor.close();
        }
      }

      // The statement must live as long as this callable, since the LiveData may re-query at any
      // time; it goes back to the pool only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Every row of bgylog as LiveData, with no filter or paging; each change to the table re-reads
  // all rows.
  @Override
  public LiveData<List<BgyLog>> getAllBgyLog() {
    final String _sql = "SELECT * FROM bgylog";
    // Takes zero bind arguments, yet the statement is still acquired from the pool and must be
    // released, which the finalize below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"bgylog"}, false, new Callable<List<BgyLog>>() {
      @Override
      public List<BgyLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
          final int _cursorIndexOfException = CursorUtil.getColumnIndexOrThrow(_cursor, "exception");
          final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
          final int _cursorIndexOfSpanId = CursorUtil.getColumnIndexOrThrow(_cursor, "span_id");
          final int _cursorIndexOfSystemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "system_code");
          final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
          final int _cursorIndexOfArg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg1");
          final int _cursorIndexOfArg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg2");
          final int _cursorIndexOfArg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg3");
          final int _cursorIndexOfArg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg4");
          final int _cursorIndexOfArg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg5");
          final int _cursorIndexOfArg6 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg6");
          final List<BgyLog> _result = new ArrayList<BgyLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BgyLog _item;
            _item = new BgyLog();
            _item.uid = _cursor.getInt(_cursorIndexOfUid);
            _item.setLogLevel(_cursor.getInt(_cursorIndexOfLogLevel));
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setPlatform(_cursor.getInt(_cursorIndexOfPlatform));
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            _item.setLog(_cursor.getString(_cursorIndexOfLog));
            _item.setException(_cursor.getString(_cursorIndexOfException));
            _item.setTraceId(_cursor.getString(_cursorIndexOfTraceId));
            _item.setSpanId(_cursor.getString(_cursorIndexOfSpanId));
            _item.setSystemCode(_cursor.getString(_cursorIndexOfSystemCode));
            _item.setModelId(_cursor.getString(_cursorIndexOfModelId));
            _item.setArg1(_cursor.getString(_cursorIndexOfArg1));
            _item.setArg2(_cursor.getString(_cursorIndexOfArg2));
            _item.setArg3(_cursor.getString(_cursorIndexOfArg3));
            _item.setArg4(_cursor.getString(_cursorIndexOfArg4));
            _item.setArg5(_cursor.getString(_cursorIndexOfArg5));
            _item.setArg6(_cursor.getString(_cursorIndexOfArg6));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking read of every log with the given status, run on the calling thread; unlike the
  // LiveData variants it does not track later changes.
  @Override
  public List<BgyLog> qureyBgyLogbyStatus(int status) {
    final String _sql = "SELECT * FROM bgylog WHERE status = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    // Checked before the query starts, so this blocking read is not begun from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Runs at once and returns an open cursor; everything after it is in try so the cursor and
    // statement are freed even if mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
      final int _cursorIndexOfException = CursorUtil.getColumnIndexOrThrow(_cursor, "exception");
      final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
      final int _cursorIndexOfSpanId = CursorUtil.getColumnIndexOrThrow(_cursor, "span_id");
      final int _cursorIndexOfSystemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "system_code");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfArg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg1");
      final int _cursorIndexOfArg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg2");
      final int _cursorIndexOfArg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg3");
      final int _cursorIndexOfArg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg4");
      final int _cursorIndexOfArg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg5");
      final int _cursorIndexOfArg6 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg6");
      final List<BgyLog> _result = new ArrayList<BgyLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BgyLog _item;
        _item = new BgyLog();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.setLogLevel(_cursor.getInt(_cursorIndexOfLogLevel));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setPlatform(_cursor.getInt(_cursorIndexOfPlatform));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setLog(_cursor.getString(_cursorIndexOfLog));
        _item.setException(_cursor.getString(_cursorIndexOfException));
        _item.setTraceId(_cursor.getString(_cursorIndexOfTraceId));
        _item.setSpanId(_cursor.getString(_cursorIndexOfSpanId));
        _item.setSystemCode(_cursor.getString(_cursorIndexOfSystemCode));
        _item.setModelId(_cursor.getString(_cursorIndexOfModelId));
        _item.setArg1(_cursor.getString(_cursorIndexOfArg1));
        _item.setArg2(_cursor.getString(_cursorIndexOfArg2));
        _item.setArg3(_cursor.getString(_cursorIndexOfArg3));
        _item.setArg4(_cursor.getString(_cursorIndexOfArg4));
        _item.setArg5(_cursor.getString(_cursorIndexOfArg5));
        _item.setArg6(_cursor.getString(_cursorIndexOfArg6));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the statement is released, because this statement serves
      // exactly this one query.
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking counterpart of findBgyLogbyStatus with the same paging: pagesize 50 and index 0 give
  // the first 50 matching rows, index 1 the next 50.
  @Override
  public List<BgyLog> qureyBgyLogbyStatus(int status, int pagesize, int index) {
    final String _sql = "SELECT * FROM bgylog WHERE status = ? LIMIT ? OFFSET (?*?) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pagesize);
    _argIndex = 3;
    _statement.bindLong(_argIndex, index);
    _argIndex = 4;
    // pagesize bound again at position 4 as the multiplier of OFFSET, as in the LiveData version.
    _statement.bindLong(_argIndex, pagesize);
    // Same check as the other blocking reads, placed after binding and before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
      final int _cursorIndexOfException = CursorUtil.getColumnIndexOrThrow(_cursor, "exception");
      final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
      final int _cursorIndexOfSpanId = CursorUtil.getColumnIndexOrThrow(_cursor, "span_id");
      final int _cursorIndexOfSystemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "system_code");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfArg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg1");
      final int _cursorIndexOfArg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg2");
      final int _cursorIndexOfArg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg3");
      final int _cursorIndexOfArg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg4");
      final int _cursorIndexOfArg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg5");
      final int _cursorIndexOfArg6 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg6");
      final List<BgyLog> _result = new ArrayList<BgyLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BgyLog _item;
        _item = new BgyLog();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.setLogLevel(_cursor.getInt(_cursorIndexOfLogLevel));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setPlatform(_cursor.getInt(_cursorIndexOfPlatform));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setLog(_cursor.getString(_cursorIndexOfLog));
        _item.setException(_cursor.getString(_cursorIndexOfException));
        _item.setTraceId(_cursor.getString(_cursorIndexOfTraceId));
        _item.setSpanId(_cursor.getString(_cursorIndexOfSpanId));
        _item.setSystemCode(_cursor.getString(_cursorIndexOfSystemCode));
        _item.setModelId(_cursor.getString(_cursorIndexOfModelId));
        _item.setArg1(_cursor.getString(_cursorIndexOfArg1));
        _item.setArg2(_cursor.getString(_cursorIndexOfArg2));
        _item.setArg3(_cursor.getString(_cursorIndexOfArg3));
        _item.setArg4(_cursor.getString(_cursorIndexOfArg4));
        _item.setArg5(_cursor.getString(_cursorIndexOfArg5));
        _item.setArg6(_cursor.getString(_cursorIndexOfArg6));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally, after close, so both happen even when reading a row fails.
      _statement.release();
    }
  }

  // Blocking read of logs with the given status whose create_time is strictly below createTime:
  // with createTime 1000, a row stamped 999 is returned and one stamped 1000 is not.
  @Override
  public List<BgyLog> qureyBgyLogbyStatusTime(int status, long createTime) {
    // Both conditions must hold; a row with a matching status but a create_time at or above the
    // cut-off is left out.
    final String _sql = "SELECT * FROM bgylog WHERE status = ? AND create_time<?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    // createTime is bound as a long, the same type used when create_time is written, so the
    // comparison is numeric.
    _statement.bindLong(_argIndex, createTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "log_level");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
      final int _cursorIndexOfException = CursorUtil.getColumnIndexOrThrow(_cursor, "exception");
      final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
      final int _cursorIndexOfSpanId = CursorUtil.getColumnIndexOrThrow(_cursor, "span_id");
      final int _cursorIndexOfSystemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "system_code");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfArg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg1");
      final int _cursorIndexOfArg2 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg2");
      final int _cursorIndexOfArg3 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg3");
      final int _cursorIndexOfArg4 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg4");
      final int _cursorIndexOfArg5 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg5");
      final int _cursorIndexOfArg6 = CursorUtil.getColumnIndexOrThrow(_cursor, "arg6");
      // Rows are mapped exactly as in the other reads, so this list holds fully filled entities,
      // not only the filtered columns.
      final List<BgyLog> _result = new ArrayList<BgyLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BgyLog _item;
        _item = new BgyLog();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.setLogLevel(_cursor.getInt(_cursorIndexOfLogLevel));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setPlatform(_cursor.getInt(_cursorIndexOfPlatform));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setLog(_cursor.getString(_cursorIndexOfLog));
        _item.setException(_cursor.getString(_cursorIndexOfException));
        _item.setTraceId(_cursor.getString(_cursorIndexOfTraceId));
        _item.setSpanId(_cursor.getString(_cursorIndexOfSpanId));
        _item.setSystemCode(_cursor.getString(_cursorIndexOfSystemCode));
        _item.setModelId(_cursor.getString(_cursorIndexOfModelId));
        _item.setArg1(_cursor.getString(_cursorIndexOfArg1));
        _item.setArg2(_cursor.getString(_cursorIndexOfArg2));
        _item.setArg3(_cursor.getString(_cursorIndexOfArg3));
        _item.setArg4(_cursor.getString(_cursorIndexOfArg4));
        _item.setArg5(_cursor.getString(_cursorIndexOfArg5));
        _item.setArg6(_cursor.getString(_cursorIndexOfArg6));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor is closed; freeing it earlier could let
      // the pool reuse it while rows are still being read.
      _statement.release();
    }
  }
}
