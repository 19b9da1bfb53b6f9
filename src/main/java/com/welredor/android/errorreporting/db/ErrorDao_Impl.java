/*
 * Room-backed data access for an `errors` table of reported errors. The constructor builds one
 * insertion adapter and three shared SQL statements against a single RoomDatabase. The insert, the
 * two deletes and the publish flag update run inside a transaction that commits only if the
 * statement completes. The statement-based writes acquire their shared statement, bind arguments,
 * run it, and release it in a finally block. The two queries build their SQL statement on each
 * call and return a Flowable whose Callable maps a cursor to a list of entities or to a count.
 */
package com.welredor.android.errorreporting.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welredor.android.common.room.converters.DateConverter;
import com.welredor.android.errorreporting.db.model.ErrorEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class ErrorDao_Impl implements ErrorDao {
  /**
   * The database that every adapter and statement below is built on; all transactions are begun
   * and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by reportError; its INSERT OR ABORT means a conflicting row makes the
   * insert fail rather than replace the existing row.
   */
  private final EntityInsertionAdapter<ErrorEntity> __insertionAdapterOfErrorEntity;

  /**
   * Shared statements are acquired before use and released in finally, so a later call can reuse
   * the same compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllErrors;

  private final SharedSQLiteStatement __preparedStmtOfDropErrors;

  private final SharedSQLiteStatement __preparedStmtOfSetReported;

  public ErrorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfErrorEntity = new EntityInsertionAdapter<ErrorEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity with id 0 inserts NULL for
        // id, while an id of 7 is stored as 7.
        return "INSERT OR ABORT INTO `errors` (`id`,`time`,`published`,`userId`,`domain`,`url`,`referrer`,`errorMessage`,`stackTrace`,`additionalDetails`,`userAgent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ErrorEntity value) {
        stmt.C(1, value.getId());
        final Long _tmp;
        // Time is stored as a timestamp through DateConverter, the same conversion dropErrors and
        // countErrors use, so time comparisons in SQL are between like values.
        _tmp = DateConverter.dateToTimestamp(value.getTime());
        stmt.C(2, _tmp);
        final int _tmp_1;
        // The boolean is stored as 1 or 0, matching the `published = 0` filter in
        // unpublishedErrors and `published = 1` in setReported.
        _tmp_1 = value.getPublished() ? 1 : 0;
        stmt.C(3, _tmp_1);
        if (value.getUserId() == null) {
          stmt.a0(4);
        } else {
          stmt.j(4, value.getUserId());
        }
        if (value.getDomain() == null) {
          stmt.a0(5);
        } else {
          stmt.j(5, value.getDomain());
        }
        if (value.getUrl() == null) {
          stmt.a0(6);
        } else {
          stmt.j(6, value.getUrl());
        }
        if (value.getReferrer() == null) {
          stmt.a0(7);
        } else {
          stmt.j(7, value.getReferrer());
        }
        if (value.getErrorMessage() == null) {
          stmt.a0(8);
        } else {
          stmt.j(8, value.getErrorMessage());
        }
        if (value.getStackTrace() == null) {
          stmt.a0(9);
        } else {
          stmt.j(9, value.getStackTrace());
        }
        if (value.getAdditionalDetails() == null) {
          stmt.a0(10);
        } else {
          stmt.j(10, value.getAdditionalDetails());
        }
        if (value.getUserAgent() == null) {
          stmt.a0(11);
        } else {
          stmt.j(11, value.getUserAgent());
        }
      }
    };
    this.__preparedStmtOfDeleteAllErrors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        final String _query = "\n"
                + "        DELETE FROM errors\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDropErrors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows whose time is strictly before the bound cutoff; a row stamped exactly at
        // the cutoff is kept.
        final String _query = "\n"
                + "        DELETE FROM errors\n"
                + "        WHERE id IN ( SELECT id\n"
                + "                      FROM errors\n"
                + "                      WHERE time < ?)\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfSetReported = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An id that matches no row changes nothing and raises no error.
        final String _query = "\n"
                + "        UPDATE errors SET published = 1\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
  }

  @Override
  public long reportError(final ErrorEntity error) {
    // If the insert throws, endTransaction runs without the success flag and the transaction rolls
    // back; otherwise it commits.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row.
      long _result = __insertionAdapterOfErrorEntity.insertAndReturnId(error);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllErrors() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after
    // endTransaction, both in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllErrors.acquire();
    __db.beginTransaction();
    try {
      _stmt.m();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllErrors.release(_stmt);
    }
  }

  @Override
  public void dropErrors(final Date cutOffDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDropErrors.acquire();
    int _argIndex = 1;
    final long _tmp;
    // The cutoff goes through the same DateConverter as inserts, so `time < ?` compares timestamps
    // in the same unit.
    _tmp = DateConverter.dateToTimestamp(cutOffDate);
    _stmt.C(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      _stmt.m();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDropErrors.release(_stmt);
    }
  }

  @Override
  public void setReported(long errorId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetReported.acquire();
    int _argIndex = 1;
    // errorId fills the single placeholder in the UPDATE.
    _stmt.C(_argIndex, errorId);
    __db.beginTransaction();
    try {
      _stmt.m();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetReported.release(_stmt);
    }
  }

  @Override
  public Flowable<List<ErrorEntity>> unpublishedErrors() {
    final String _sql = "\n"
            + "        SELECT * FROM errors\n"
            + "        WHERE published = 0\n"
            + "        ";
    // Built per call with zero arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(0, _sql);
    return RxRoom.a(__db, true, new String[]{"errors"}, new Callable<List<ErrorEntity>>() {
      @Override
      public List<ErrorEntity> call() throws Exception {
        // The read runs in a transaction that is marked successful only after every row has been
        // mapped.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.b(__db, _statement, false);
          try {
            // Column positions are looked up by name once before the loop, so the mapping does not
            // depend on the column order of SELECT *.
            final int _cursorIndexOfId = CursorUtil.a(_cursor, "id");
            final int _cursorIndexOfTime = CursorUtil.a(_cursor, "time");
            final int _cursorIndexOfPublished = CursorUtil.a(_cursor, "published");
            final int _cursorIndexOfUserId = CursorUtil.a(_cursor, "userId");
            final int _cursorIndexOfDomain = CursorUtil.a(_cursor, "domain");
            final int _cursorIndexOfUrl = CursorUtil.a(_cursor, "url");
            final int _cursorIndexOfReferrer = CursorUtil.a(_cursor, "referrer");
            final int _cursorIndexOfErrorMessage = CursorUtil.a(_cursor, "errorMessage");
            final int _cursorIndexOfStackTrace = CursorUtil.a(_cursor, "stackTrace");
            final int _cursorIndexOfAdditionalDetails = CursorUtil.a(_cursor, "additionalDetails");
            final int _cursorIndexOfUserAgent = CursorUtil.a(_cursor, "userAgent");
            // Capacity is preset to the row count; with no unpublished rows the result is an empty
            // list, not null.
            final List<ErrorEntity> _result = new ArrayList<ErrorEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ErrorEntity _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final Date _tmpTime;
              // Reverses the insert-side conversion, turning the stored long back into a Date.
              _tmpTime = DateConverter.fromTimestamp(_cursor.getLong(_cursorIndexOfTime));
              final boolean _tmpPublished;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfPublished);
              // Any nonzero stored value reads as true.
              _tmpPublished = _tmp_1 != 0;
              final String _tmpUserId;
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              final String _tmpDomain;
              _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              final String _tmpReferrer;
              _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
              final String _tmpErrorMessage;
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
              final String _tmpStackTrace;
              _tmpStackTrace = _cursor.getString(_cursorIndexOfStackTrace);
              final String _tmpAdditionalDetails;
              _tmpAdditionalDetails = _cursor.getString(_cursorIndexOfAdditionalDetails);
              final String _tmpUserAgent;
              _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
              // Constructor arguments follow the same column order as the INSERT.
              _item = new ErrorEntity(_tmpId,_tmpTime,_tmpPublished,_tmpUserId,_tmpDomain,_tmpUrl,_tmpReferrer,_tmpErrorMessage,_tmpStackTrace,_tmpAdditionalDetails,_tmpUserAgent);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed even if mapping throws, before the outer finally ends the
            // transaction.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Invoked when the garbage collector reclaims this Callable, so the statement is not cleaned
      // up before then.
      @Override
      public void finalize() {
        _statement.l();
      }
    });
  }

  @Override
  public Flowable<Integer> countErrors(Date minTime) {
    final String _sql = "\n"
            + "        SELECT count(*) FROM errors\n"
            + "        WHERE time >= ?\n"
            + "        ";
    // One argument slot, for minTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.e(1, _sql);
    int _argIndex = 1;
    final long _tmp;
    // Because the filter is `time >= ?`, rows stamped exactly at minTime are counted.
    _tmp = DateConverter.dateToTimestamp(minTime);
    _statement.C(_argIndex, _tmp);
    return RxRoom.a(__db, false, new String[]{"errors"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Unlike unpublishedErrors, this read is not wrapped in a transaction.
        final Cursor _cursor = DBUtil.b(__db, _statement, false);
        try {
          final Integer _result;
          // Reads column 0 of the first row; the result is null when the cursor has no row or that
          // column is NULL.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.l();
      }
    });
  }
}
