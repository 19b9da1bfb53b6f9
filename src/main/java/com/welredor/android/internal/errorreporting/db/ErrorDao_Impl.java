/*
 * Stores, reads, counts, marks and deletes error records in the Room table errors, implementing
 * the abstract queries of ErrorDao. Each single-statement write runs inside beginTransaction and
 * endTransaction, commits only after setTransactionSuccessful, and finishes through a
 * Continuation. The two list queries return a Flow built from a Callable that turns every cursor
 * row into an ErrorEntity through the Platform, Date and HostApp converters.
 * cullAndAttemptToReportError is the compound operation: it hands a CullAndReportErrorAction to
 * withTransaction, and that action calls back into invokeCullAndAttemptToReportError so the
 * superclass logic runs inside one transaction. The two SharedSQLiteStatement fields are reused
 * across calls and are released in a finally block after each acquire.
 */
package com.welredor.android.internal.errorreporting.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.common.room.converters.DateConverter;
import com.welredor.android.common.room.converters.PlatformConverter;
import com.welredor.android.context.Platform;
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity;
import com.welredor.android.internal.errorreporting.db.model.HostApp;
import com.welredor.android.internal.errorreporting.db.model.HostAppConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class ErrorDao_Impl extends ErrorDao {
  /**
   * Database that every query, statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Binds and inserts one ErrorEntity; reportError uses it to get the new row id back.
   */
  private final EntityInsertionAdapter<ErrorEntity> __insertionAdapterOfErrorEntity;

  /**
   * Reusable statement that deletes every row of errors, with no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllErrors;

  /**
   * Reusable statement that deletes rows older than one bound time or already published.
   */
  private final SharedSQLiteStatement __preparedStmtOfDropErrors;

  public ErrorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfErrorEntity = new EntityInsertionAdapter<ErrorEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0, so 0 acts as "no id yet". OR ABORT makes
        // a constraint conflict abort this statement and raise an error.
        return "INSERT OR ABORT INTO `errors` (`id`,`platform`,`sdkVersion`,`qlRuntimeVersion`,`welredorJavascriptVersion`,`timeStamp`,`userId`,`errorMessage`,`stackTrace`,`additionDetails`,`hostApp`,`device`,`isPublished`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ErrorEntity value) {
        // Bind positions 1 to 13 follow the column list in the INSERT text, so a column added or
        // moved must change both places.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // The converter's result is bound as NULL when it is null, so a missing platform is stored
        // as SQL NULL and not as a string.
        _tmp = PlatformConverter.INSTANCE.fromPlatform(value.getPlatform());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getSdkVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSdkVersion());
        }
        if (value.getQlRuntimeVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getQlRuntimeVersion());
        }
        if (value.getWelredorJavascriptVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWelredorJavascriptVersion());
        }
        final Long _tmp_1;
        // The Date is stored as a Long; countErrors and dropErrors compare against this same
        // encoding.
        _tmp_1 = DateConverter.INSTANCE.dateToTimestamp(value.getTimeStamp());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getErrorMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getErrorMessage());
        }
        if (value.getStackTrace() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStackTrace());
        }
        if (value.getAdditionDetails() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAdditionDetails());
        }
        final String _tmp_2;
        // HostApp is stored as text produced by the converter; allErrors and unpublishedErrors
        // turn it back with toHostApp.
        _tmp_2 = HostAppConverter.INSTANCE.fromHostApp(value.getHostApp());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        if (value.getDevice() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDevice());
        }
        final int _tmp_3;
        // The flag is stored as 1 or 0, which the isPublished = 1 test in dropErrors and the
        // isPublished = 0 filter in unpublishedErrors depend on.
        _tmp_3 = value.isPublished() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
      }
    };
    this.__preparedStmtOfDeleteAllErrors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        DELETE FROM errors\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDropErrors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        DELETE FROM errors\n"
                + "        WHERE timeStamp < ? OR isPublished = 1\n"
                + "    ";
        return _query;
      }
    };
  }

  /**
   * Static bridge, because CullAndReportErrorAction is a separate class and cannot make the super
   * call itself; it reaches the superclass method through the private helper below.
   */
  public static Object invokeCullAndAttemptToReportError(ErrorDao_Impl dao, ErrorEntity error,
      Date since, int errorMaximum, Continuation continuation) {
    return dao.superCullAndAttemptToReportError(error, since, errorMaximum, continuation);
  }

  /**
   * Returns an empty list; the converters this class uses are reached through their static
   * INSTANCE fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs the base implementation; used as the body of the transaction.
  private Object superCullAndAttemptToReportError(ErrorEntity error, Date since, int errorMaximum,
      Continuation continuation) {
    // Calling super and not this.cullAndAttemptToReportError matters: the override would open
    // another withTransaction and hand over a new action that calls back here, recursing without
    // end.
    return super.cullAndAttemptToReportError(error, since, errorMaximum, continuation);
  }

  @Override
  public Flow<List<ErrorEntity>> allErrors() {
    // No WHERE and no ORDER BY, so every row is returned in whatever order SQLite yields.
    final String _sql = "\n"
            + "        SELECT * FROM errors\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.g(0, _sql);
    // The table name errors is passed together with the callable that builds the list.
    return CoroutinesRoom.a(__db, new String[]{"errors"}, new Callable<List<ErrorEntity>>() {
      @Override
      public List<ErrorEntity> call() throws Exception {
        // The rows are read inside a transaction. setTransactionSuccessful is reached only after
        // every row has been built, so an exception while mapping ends the transaction without
        // marking it successful.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false);
          try {
            // These indexes are computed once, before the loop, and reused for every row.
            final int _cursorIndexOfId = CursorUtil.a(_cursor, "id");
            final int _cursorIndexOfPlatform = CursorUtil.a(_cursor, "platform");
            final int _cursorIndexOfSdkVersion = CursorUtil.a(_cursor, "sdkVersion");
            final int _cursorIndexOfQlRuntimeVersion = CursorUtil.a(_cursor, "qlRuntimeVersion");
            final int _cursorIndexOfWelredorJavascriptVersion = CursorUtil.a(_cursor, "welredorJavascriptVersion");
            final int _cursorIndexOfTimeStamp = CursorUtil.a(_cursor, "timeStamp");
            final int _cursorIndexOfUserId = CursorUtil.a(_cursor, "userId");
            final int _cursorIndexOfErrorMessage = CursorUtil.a(_cursor, "errorMessage");
            final int _cursorIndexOfStackTrace = CursorUtil.a(_cursor, "stackTrace");
            final int _cursorIndexOfAdditionDetails = CursorUtil.a(_cursor, "additionDetails");
            final int _cursorIndexOfHostApp = CursorUtil.a(_cursor, "hostApp");
            final int _cursorIndexOfDevice = CursorUtil.a(_cursor, "device");
            final int _cursorIndexOfIsPublished = CursorUtil.a(_cursor, "isPublished");
            // Sized to the row count; an empty table yields an empty list, not null.
            final List<ErrorEntity> _result = new ArrayList<ErrorEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ErrorEntity _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final Platform _tmpPlatform;
              final String _tmp;
              // A NULL column becomes null before it goes to the converter, mirroring the bindNull
              // branches in the insertion adapter.
              if (_cursor.isNull(_cursorIndexOfPlatform)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfPlatform);
              }
              _tmpPlatform = PlatformConverter.INSTANCE.toPlatform(_tmp);
              final String _tmpSdkVersion;
              if (_cursor.isNull(_cursorIndexOfSdkVersion)) {
                _tmpSdkVersion = null;
              } else {
                _tmpSdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
              }
              final String _tmpQlRuntimeVersion;
              if (_cursor.isNull(_cursorIndexOfQlRuntimeVersion)) {
                _tmpQlRuntimeVersion = null;
              } else {
                _tmpQlRuntimeVersion = _cursor.getString(_cursorIndexOfQlRuntimeVersion);
              }
              final String _tmpWelredorJavascriptVersion;
              if (_cursor.isNull(_cursorIndexOfWelredorJavascriptVersion)) {
                _tmpWelredorJavascriptVersion = null;
              } else {
                _tmpWelredorJavascriptVersion = _cursor.getString(_cursorIndexOfWelredorJavascriptVersion);
              }
              final Date _tmpTimeStamp;
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
              }
              // A NULL timeStamp reaches fromTimestamp as a null Long.
              _tmpTimeStamp = DateConverter.INSTANCE.fromTimestamp(_tmp_1);
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              final String _tmpErrorMessage;
              if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                _tmpErrorMessage = null;
              } else {
                _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
              }
              final String _tmpStackTrace;
              if (_cursor.isNull(_cursorIndexOfStackTrace)) {
                _tmpStackTrace = null;
              } else {
                _tmpStackTrace = _cursor.getString(_cursorIndexOfStackTrace);
              }
              final String _tmpAdditionDetails;
              if (_cursor.isNull(_cursorIndexOfAdditionDetails)) {
                _tmpAdditionDetails = null;
              } else {
                _tmpAdditionDetails = _cursor.getString(_cursorIndexOfAdditionDetails);
              }
              final HostApp _tmpHostApp;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHostApp)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfHostApp);
              }
              _tmpHostApp = HostAppConverter.INSTANCE.toHostApp(_tmp_2);
              final String _tmpDevice;
              if (_cursor.isNull(_cursorIndexOfDevice)) {
                _tmpDevice = null;
              } else {
                _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
              }
              final boolean _tmpIsPublished;
              final int _tmp_3;
              // Any non-zero value reads as true: a stored 1 gives true and 0 gives false.
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsPublished);
              _tmpIsPublished = _tmp_3 != 0;
              // Constructor arguments follow the same column order used by the INSERT.
              _item = new ErrorEntity(_tmpId,_tmpPlatform,_tmpSdkVersion,_tmpQlRuntimeVersion,_tmpWelredorJavascriptVersion,_tmpTimeStamp,_tmpUserId,_tmpErrorMessage,_tmpStackTrace,_tmpAdditionDetails,_tmpHostApp,_tmpDevice,_tmpIsPublished);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The query is released only when this callable is finalized, not at the end of call(),
      // because call() reuses _statement each time it runs.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Counts rows whose timeStamp is at or after since. With stored times 10, 20 and 30 and since at
   * 20, the result is 2.
   */
  @Override
  public Object countErrors(Date since, Continuation<? super Integer> arg1) {
    final String _sql = "\n"
            + "        SELECT count(*) FROM errors\n"
            + "        WHERE timeStamp >= ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.g(1, _sql);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.INSTANCE.dateToTimestamp(since);
    // A null since binds NULL, and timeStamp >= NULL is never true in SQL, so the count then comes
    // out as 0.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The cancellation signal is passed along with the callable and the continuation.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.b(__db, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = __db.query(_statement, null);
        try {
          final Integer _result;
          // count(*) yields one row even for an empty table, so the null branches only cover a
          // missing or NULL result.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike the Flow queries, this query runs once, so it is released as soon as the cursor
          // closes.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  /**
   * Runs the superclass cull-and-report logic as one transaction, with a Long result delivered
   * through arg3. errorMaximum travels as the action's attempt field.
   */
  @Override
  public Object cullAndAttemptToReportError(final ErrorEntity error, final Date since,
      final int errorMaximum, Continuation<? super Long> arg3) {
    // withTransaction calls the action's invoke with its own continuation, which leads to
    // superCullAndAttemptToReportError.
    return RoomDatabaseKt.withTransaction(__db, new CullAndReportErrorAction(this,error,since,errorMaximum), arg3);
  }

  @Override
  public Object deleteAllErrors(Continuation<? super Unit> arg0) {
    // Takes no arguments and empties the whole table, published or not.
    return CoroutinesRoom.c(__db, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction begins and handed back in the
        // finally block, so it returns to the pool even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllErrors.acquire();
        __db.beginTransaction();
        try {
          _stmt.o();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllErrors.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public Object dropErrors(final Date fromTime, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.c(__db, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDropErrors.acquire();
        int _argIndex = 1;
        final Long _tmp;
        _tmp = DateConverter.INSTANCE.dateToTimestamp(fromTime);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        __db.beginTransaction();
        try {
          _stmt.o();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction so the next caller can reuse the same compiled
          // statement.
          __preparedStmtOfDropErrors.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object reportError(final ErrorEntity error, Continuation<? super Long> arg1) {
    // The insert runs in its own transaction; if the adapter throws, for example on an ABORT
    // conflict, endTransaction runs without setTransactionSuccessful and the insert is not
    // committed.
    return CoroutinesRoom.c(__db, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id of the new row; an entity with id 0 goes in as NULL through nullif.
          final Long _result = __insertionAdapterOfErrorEntity.insertAndReturnId(error);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object setPublished(final long[] errorId, Continuation<? super Unit> arg1) {
    // Marks every listed id as published in one UPDATE.
    return CoroutinesRoom.c(__db, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is rebuilt on every call because the number of placeholders depends on the array
        // length, so this statement cannot be shared like the delete statements.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        UPDATE errors SET isPublished = 1\n");
        _stringBuilder.append("        WHERE id IN (");
        final int _inputSize = errorId.length;
        // Adds one placeholder per id: for ids {4, 7, 9} the clause becomes IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binding starts at position 1 in array order, so 4, 7 and 9 go to positions 1, 2 and 3.
        for (long _item : errorId) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex ++;
        }
        // The statement is compiled and bound before the transaction; only the update itself runs
        // inside it.
        __db.beginTransaction();
        try {
          _stmt.o();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Flow<List<ErrorEntity>> unpublishedErrors() {
    final String _sql = "\n"
            + "        SELECT * FROM errors\n"
            + "        WHERE isPublished = 0\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.g(0, _sql);
    return CoroutinesRoom.a(__db, new String[]{"errors"}, new Callable<List<ErrorEntity>>() {
      @Override
      public List<ErrorEntity> call() throws Exception {
        // As in allErrors, success is marked only after all rows are mapped.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false);
          try {
            final int _cursorIndexOfId = CursorUtil.a(_cursor, "id");
            final int _cursorIndexOfPlatform = CursorUtil.a(_cursor, "platform");
            final int _cursorIndexOfSdkVersion = CursorUtil.a(_cursor, "sdkVersion");
            final int _cursorIndexOfQlRuntimeVersion = CursorUtil.a(_cursor, "qlRuntimeVersion");
            final int _cursorIndexOfWelredorJavascriptVersion = CursorUtil.a(_cursor, "welredorJavascriptVersion");
            final int _cursorIndexOfTimeStamp = CursorUtil.a(_cursor, "timeStamp");
            final int _cursorIndexOfUserId = CursorUtil.a(_cursor, "userId");
            final int _cursorIndexOfErrorMessage = CursorUtil.a(_cursor, "errorMessage");
            final int _cursorIndexOfStackTrace = CursorUtil.a(_cursor, "stackTrace");
            final int _cursorIndexOfAdditionDetails = CursorUtil.a(_cursor, "additionDetails");
            final int _cursorIndexOfHostApp = CursorUtil.a(_cursor, "hostApp");
            final int _cursorIndexOfDevice = CursorUtil.a(_cursor, "device");
            final int _cursorIndexOfIsPublished = CursorUtil.a(_cursor, "isPublished");
            final List<ErrorEntity> _result = new ArrayList<ErrorEntity>(_cursor.getCount());
            // Each row is read with the indexes found above; the null handling and converters
            // match allErrors.
            while(_cursor.moveToNext()) {
              final ErrorEntity _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final Platform _tmpPlatform;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfPlatform)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfPlatform);
              }
              _tmpPlatform = PlatformConverter.INSTANCE.toPlatform(_tmp);
              final String _tmpSdkVersion;
              if (_cursor.isNull(_cursorIndexOfSdkVersion)) {
                _tmpSdkVersion = null;
              } else {
                _tmpSdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
              }
              final String _tmpQlRuntimeVersion;
              if (_cursor.isNull(_cursorIndexOfQlRuntimeVersion)) {
                _tmpQlRuntimeVersion = null;
              } else {
                _tmpQlRuntimeVersion = _cursor.getString(_cursorIndexOfQlRuntimeVersion);
              }
              final String _tmpWelredorJavascriptVersion;
              if (_cursor.isNull(_cursorIndexOfWelredorJavascriptVersion)) {
                _tmpWelredorJavascriptVersion = null;
              } else {
                _tmpWelredorJavascriptVersion = _cursor.getString(_cursorIndexOfWelredorJavascriptVersion);
              }
              final Date _tmpTimeStamp;
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
              }
              _tmpTimeStamp = DateConverter.INSTANCE.fromTimestamp(_tmp_1);
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              final String _tmpErrorMessage;
              if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                _tmpErrorMessage = null;
              } else {
                _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
              }
              final String _tmpStackTrace;
              if (_cursor.isNull(_cursorIndexOfStackTrace)) {
                _tmpStackTrace = null;
              } else {
                _tmpStackTrace = _cursor.getString(_cursorIndexOfStackTrace);
              }
              final String _tmpAdditionDetails;
              if (_cursor.isNull(_cursorIndexOfAdditionDetails)) {
                _tmpAdditionDetails = null;
              } else {
                _tmpAdditionDetails = _cursor.getString(_cursorIndexOfAdditionDetails);
              }
              final HostApp _tmpHostApp;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfHostApp)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfHostApp);
              }
              _tmpHostApp = HostAppConverter.INSTANCE.toHostApp(_tmp_2);
              final String _tmpDevice;
              if (_cursor.isNull(_cursorIndexOfDevice)) {
                _tmpDevice = null;
              } else {
                _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
              }
              final boolean _tmpIsPublished;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsPublished);
              // Any non-zero value reads as true; under the WHERE clause every returned row holds
              // 0 and so reads false.
              _tmpIsPublished = _tmp_3 != 0;
              _item = new ErrorEntity(_tmpId,_tmpPlatform,_tmpSdkVersion,_tmpQlRuntimeVersion,_tmpWelredorJavascriptVersion,_tmpTimeStamp,_tmpUserId,_tmpErrorMessage,_tmpStackTrace,_tmpAdditionDetails,_tmpHostApp,_tmpDevice,_tmpIsPublished);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        // Released when the callable is finalized, because call() reuses _statement on every run.
        _statement.release();
      }
    });
  }
}
