/*
 * Stores chat messages as rows of the MessageStorageModel table and reads them back, using a Room
 * database. Two insertion adapters bind the same twelve columns in the same order and differ only
 * in their conflict clause: insert and insertAll go through the REPLACE one, and upsert goes
 * through the IGNORE one. Every write method follows the same order: it asserts the call is
 * allowed, begins a transaction, marks it successful only if no exception was thrown, and ends it
 * in a finally block. observeMessages hands out a paging factory whose data sources read the table
 * newest first and are tied to the table name, so writes to the table invalidate them.
 */
package app.chat.model;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageStorageDaoImpl implements MessageDao {
  // Database that every statement and transaction runs against; each data source created by
  // observeMessages shares it.
  private final RoomDatabase  __db;
  // Inserts with "INSERT OR REPLACE"
  private final androidx.room.EntityInsertionAdapter<MessageStorageModel> __insertionAdapterOfMessageStorageModel;
  // Inserts with "INSERT OR IGNORE"
  private final androidx.room.EntityInsertionAdapter<MessageStorageModel> __insertionAdapterOfMessageStorageModel_1;
  // Reusable statement that deletes every row; callers must pair each acquire with a release.
  private final SharedSQLiteStatement __preparedStmtOfClear;
  // Reusable delete statement with one parameter, which clearByType binds before each run.
  private final SharedSQLiteStatement __preparedStmtOfClearByType;
  public MessageStorageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageStorageModel = new androidx.room.EntityInsertionAdapter<MessageStorageModel>(__db) {
      // Parameter positions 1 to 12 must follow the column order in createQuery below. Each
      // nullable field gets bindNull when absent, so a missing value is stored as SQL NULL rather
      // than a default.
      @Override
      public void bind(SupportSQLiteStatement stmt, MessageStorageModel value)
      {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // sentAt has no null branch, so getSentAt must always yield a value.
        stmt.bindLong(2, value.getSentAt());
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        if (value.getMediaType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMediaType());
        }
        if (value.getMediaUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMediaUrl());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbUrl());
        }
        // Duration is stored as REAL and width and height as INTEGER, matching how convertRows
        // reads them back with getDouble and getInt.
        if (value.getMediaDuration() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getMediaDuration());
        }
        if (value.getImageWidth() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getImageWidth());
        }
        if (value.getImageHeight() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getImageHeight());
        }
        if (value.getSenderName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSenderName());
        }
        if (value.getSenderIcon() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSenderIcon());
        }
      }

      @Override
      public String createQuery() {
        // On a key conflict the existing row is removed and the new one is written, so every
        // column takes the new values, nulls included.
        return "INSERT OR REPLACE INTO `MessageStorageModel` (`id`,`sentAt`,`type`,`message`,`mediaType`,`mediaUrl`,`thumbUrl`,`mediaDuration`,`imageWidth`,`imageHeight`,`senderName`,`senderIcon`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Binds exactly like the adapter above, so any change to the column list has to be made in
    // both createQuery strings and both bind methods.
    this.__insertionAdapterOfMessageStorageModel_1 = new androidx.room.EntityInsertionAdapter<MessageStorageModel>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, MessageStorageModel value)
      {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getSentAt());
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        if (value.getMediaType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMediaType());
        }
        if (value.getMediaUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMediaUrl());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbUrl());
        }
        if (value.getMediaDuration() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getMediaDuration());
        }
        if (value.getImageWidth() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getImageWidth());
        }
        if (value.getImageHeight() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getImageHeight());
        }
        if (value.getSenderName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSenderName());
        }
        if (value.getSenderIcon() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSenderIcon());
        }
      }

      @Override
      public String createQuery() {
        // On a key conflict the existing row is kept untouched and the new model is dropped, and
        // insertAndReturnId then returns -1 instead of a row id.
        return "INSERT OR IGNORE INTO `MessageStorageModel` (`id`,`sentAt`,`type`,`message`,`mediaType`,`mediaUrl`,`thumbUrl`,`mediaDuration`,`imageWidth`,`imageHeight`,`senderName`,`senderIcon`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM MessageStorageModel";
        return _query;
      }
    };
    this.__preparedStmtOfClearByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Because type = NULL is never true in SQL, binding null here deletes nothing, and rows
        // whose type is NULL survive.
        String _query = "DELETE FROM MessageStorageModel WHERE type = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(List<MessageStorageModel> models) {
    // Rejects the call while a suspending transaction is running, because this blocking path would
    // sit outside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per model in list order. All rows share one transaction, so if one fails,
      // the rows written before it are rolled back. An empty list returns an empty list and
      // changes nothing.
      List<Long> _result = __insertionAdapterOfMessageStorageModel.insertAndReturnIdsList(models);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits only if setTransactionSuccessful was reached; otherwise it rolls back and the
      // exception keeps propagating.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(MessageStorageModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Goes through the REPLACE adapter, so a model whose key already exists overwrites that row
      // rather than failing.
      long _result = __insertionAdapterOfMessageStorageModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearByType(String type) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and rebound on every call, so no
    // value from an earlier call carries over.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByType.acquire();
    // For example, clearByType("text") removes only rows whose type is "text", while
    // clearByType(null) removes none.
    if (type == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released even when the delete throws, so the shared statement can be handed out again.
      __preparedStmtOfClearByType.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction; the finally block below still releases it on every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, MessageStorageModel> observeMessages() {
    // Newest messages come first. The query has no arguments, hence the count of 0 passed to
    // acquire.
    final String _sql = "SELECT * FROM MessageStorageModel ORDER BY sentAt DESC";
    // One query object is acquired per observeMessages call and shared by every data source the
    // factory later creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, MessageStorageModel>() {
      @Override
      public LimitOffsetDataSource<MessageStorageModel> create() {
        // false means pages are not loaded inside a transaction. The table name registers an
        // invalidation observer, so after a write the pager discards this source and calls create
        // again.
        return new LimitOffsetDataSource<MessageStorageModel>(__db, _statement, false, "MessageStorageModel") {
          @Override
          protected List<MessageStorageModel> convertRows(Cursor cursor) {
            // Columns are located by name once per page and throw if absent, so the order of
            // columns in SELECT * does not matter.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfSentAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "sentAt");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int _cursorIndexOfMediaType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "mediaType");
            final int _cursorIndexOfMediaUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "mediaUrl");
            final int _cursorIndexOfThumbUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "thumbUrl");
            final int _cursorIndexOfMediaDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "mediaDuration");
            final int _cursorIndexOfImageWidth = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imageWidth");
            final int _cursorIndexOfImageHeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imageHeight");
            final int _cursorIndexOfSenderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "senderName");
            final int _cursorIndexOfSenderIcon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "senderIcon");
            // Presized to the number of rows in this page's cursor.
            final List<MessageStorageModel> _result = new ArrayList<MessageStorageModel>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MessageStorageModel _item;
              final String _tmpId;
              // getString already yields null for a NULL column, so the text fields need no isNull
              // check.
              _tmpId = cursor.getString(_cursorIndexOfId);
              final long _tmpSentAt;
              _tmpSentAt = cursor.getLong(_cursorIndexOfSentAt);
              final String _tmpType;
              _tmpType = cursor.getString(_cursorIndexOfType);
              final String _tmpMessage;
              _tmpMessage = cursor.getString(_cursorIndexOfMessage);
              final String _tmpMediaType;
              _tmpMediaType = cursor.getString(_cursorIndexOfMediaType);
              final String _tmpMediaUrl;
              _tmpMediaUrl = cursor.getString(_cursorIndexOfMediaUrl);
              final String _tmpThumbUrl;
              _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
              final Double _tmpMediaDuration;
              // The numeric columns need isNull because getDouble and getInt return 0 for NULL.
              // For example, a message with no duration reads back as null, not 0.0.
              if (cursor.isNull(_cursorIndexOfMediaDuration)) {
                _tmpMediaDuration = null;
              } else {
                _tmpMediaDuration = cursor.getDouble(_cursorIndexOfMediaDuration);
              }
              final Integer _tmpImageWidth;
              if (cursor.isNull(_cursorIndexOfImageWidth)) {
                _tmpImageWidth = null;
              } else {
                _tmpImageWidth = cursor.getInt(_cursorIndexOfImageWidth);
              }
              final Integer _tmpImageHeight;
              if (cursor.isNull(_cursorIndexOfImageHeight)) {
                _tmpImageHeight = null;
              } else {
                _tmpImageHeight = cursor.getInt(_cursorIndexOfImageHeight);
              }
              final String _tmpSenderName;
              _tmpSenderName = cursor.getString(_cursorIndexOfSenderName);
              final String _tmpSenderIcon;
              _tmpSenderIcon = cursor.getString(_cursorIndexOfSenderIcon);
              // Argument order must match the model's constructor, which follows the column order
              // used by the adapters.
              _item = new MessageStorageModel(_tmpId,_tmpSentAt,_tmpType,_tmpMessage,_tmpMediaType,_tmpMediaUrl,_tmpThumbUrl,_tmpMediaDuration,_tmpImageWidth,_tmpImageHeight,_tmpSenderName,_tmpSenderIcon);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public long upsert(MessageStorageModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Goes through the IGNORE adapter, so an existing row with the same key is left as it was
      // and the result is -1.
      long _result = __insertionAdapterOfMessageStorageModel_1.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
