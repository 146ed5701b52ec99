/*
 * Stores channel rows in one table and reads them back through Room, turning each
 * ChannelStorageModel into ten bound statement parameters and each cursor row back into a model.
 * Writes run on the calling thread inside a transaction, and insertChannels() and clear() refuse
 * to run on the main thread. Reads are wrapped in RxJava types. getChannels() returns a Flowable
 * that runs the SELECT again whenever the invalidation tracker reports a change to
 * ChannelStorageModel. getChannel() returns a Single that reads once per subscription. The
 * compiled insert and delete statements are built once in the constructor and reused across calls.
 */
package nl.teltetro.data.channel.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChannelDaoImpl implements ChannelDao {
  /**
   * Shared with the database's other DAOs; every transaction, query and invalidation check below
   * goes through it.
   */
  private final RoomDatabase database;

  /**
   * Caches the compiled INSERT statement so repeated inserts reuse one prepared statement instead
   * of compiling SQL each time.
   */
  private final EntityInsertionAdapter<ChannelStorageModel> insertionAdapter;

  /**
   * Holds the compiled DELETE, handed out by acquire() and given back by release() in clear().
   */
  private final SharedSQLiteStatement deleteAdapter;

  public ChannelDaoImpl(RoomDatabase database) {
    this.database = database;
    // OR REPLACE means a model whose id already exists replaces that row instead of failing, so
    // inserting channel "a" twice leaves one row for "a".
    this.insertionAdapter = new EntityInsertionAdapter<ChannelStorageModel>(database) {
      @Override
      public String createQuery() {
        // The ten placeholders follow this column order, and bind() below must use indices 1 to 10
        // in the same order.
        return "INSERT OR REPLACE INTO `ChannelStorageModel` (`id`,`channelName`,`audioUrl`,`videoUrl`,`headerLogo`,`squareLogo`,`backgroundImage`,`backgroundColor`,`titleColor`,`subtitleColor`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChannelStorageModel entity) {
        // Each nullable String needs bindNull, because bindString does not accept a null value.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }

        if (entity.getChannelName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getChannelName());
        }

        if (entity.getAudioUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAudioUrl());
        }

        if (entity.getVideoUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getVideoUrl());
        }

        if (entity.getHeaderLogo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getHeaderLogo());
        }

        if (entity.getSquareLogo() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSquareLogo());
        }

        if (entity.getBackgroundImage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getBackgroundImage());
        }

        // The int colours are widened to long; a negative value such as -16777216 is stored as
        // that number and getInt returns it unchanged.
        statement.bindLong(8, entity.getBackgroundColor());

        statement.bindLong(9, entity.getTitleColor());

        statement.bindLong(10, entity.getSubtitleColor());
      }
    };
    // One DELETE with no parameters; acquire() returns the cached statement when it is free, so
    // repeated clear() calls reuse it.
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM ChannelStorageModel";
        return query;
      }
    };
  }

  /**
   * Returns one row id per item, in input order. If any row fails, the exception passes through
   * the finally block and setTransactionSuccessful() is never reached. An empty list inserts nothing.
   */
  @Override
  public List<Long> insertChannels(List<ChannelStorageModel> items) {
    // Throws IllegalStateException on the main thread unless the database was built to allow
    // main-thread queries.
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // The list has the same length and order as items; with OR REPLACE every row is written, so
      // each entry holds the new row's rowid.
      final List<Long> ids = this.insertionAdapter.insertAndReturnIdsList(items);
      this.database.setTransactionSuccessful();
      return ids;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Flowable<List<ChannelStorageModel>> getChannels() {
    final String _sql = "SELECT * FROM ChannelStorageModel";
    // Zero arguments; the query object comes from Room's pool and is given back only in finalize()
    // below.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql, 0);
    // false marks the read as outside a transaction, and the table name tells the tracker which
    // changes make the Flowable emit a fresh list.
    return RxRoom.createFlowable(this.database, false, new String[]{"ChannelStorageModel"}, new Callable<List<ChannelStorageModel>>() {
      @Override
      public List<ChannelStorageModel> call() throws Exception {
        // false keeps the cursor as returned instead of copying it into memory first.
        final Cursor _cursor = DBUtil.query(ChannelDaoImpl.this.database, query, false, null);
        try {
          // Column positions are looked up once before the loop; a missing column throws here
          // rather than returning partial rows.
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
          final int _cursorIndexOfHeaderLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLogo");
          final int _cursorIndexOfSquareLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "squareLogo");
          final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
          final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
          final int _cursorIndexOfTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "titleColor");
          final int _cursorIndexOfSubtitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleColor");
          // Sized to the row count so the list does not grow while reading; an empty table yields
          // an empty list, not an error.
          final List<ChannelStorageModel> _result = new ArrayList<ChannelStorageModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioUrl;
            _tmpAudioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
            final String _tmpVideoUrl;
            _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            final String _tmpHeaderLogo;
            _tmpHeaderLogo = _cursor.getString(_cursorIndexOfHeaderLogo);
            final String _tmpSquareLogo;
            _tmpSquareLogo = _cursor.getString(_cursorIndexOfSquareLogo);
            final String _tmpBackgroundImage;
            _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
            final int _tmpBackgroundColor;
            _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
            final int _tmpTitleColor;
            _tmpTitleColor = _cursor.getInt(_cursorIndexOfTitleColor);
            final int _tmpSubtitleColor;
            _tmpSubtitleColor = _cursor.getInt(_cursorIndexOfSubtitleColor);
            _result.add(new ChannelStorageModel(_tmpChannelId,_tmpChannelName,_tmpAudioUrl,_tmpVideoUrl,_tmpHeaderLogo,_tmpSquareLogo,_tmpBackgroundImage,_tmpBackgroundColor,_tmpTitleColor,_tmpSubtitleColor));
          }
          return _result;
        } finally {
          // Closed in finally so a failing constructor or getter still frees the cursor.
          _cursor.close();
        }
      }

      // The pooled query must stay valid for every re-run of the Flowable, so it is released only
      // when this callable is collected.
      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  /**
   * Empties the table. The statement is taken before the try and given back in the finally after
   * endTransaction(), so it is returned when the delete fails too.
   */
  @Override
  public void clear() {
    this.database.assertNotMainThread();
    final SupportSQLiteStatement statement = this.deleteAdapter.acquire();
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(statement);
    }
  }

  @Override
  public void replaceChannels(List<ChannelStorageModel> channels) {
    // Any exception from the default implementation skips setTransactionSuccessful(), so
    // endTransaction() rolls back all of its writes together.
    this.database.beginTransaction();
    try {
      // The interface's default implementation, run inside one transaction.
      ChannelDao.DefaultImpls.replaceChannels(this, channels);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Single<ChannelStorageModel> getChannel(String id) {
    final String _sql = "SELECT * FROM ChannelStorageModel WHERE id = ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, and "id = NULL" matches no row in SQL, so the Single then fails with
    // EmptyResultSetException.
    if (id == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, id);
    }
    // Unlike getChannels() this is not tied to the invalidation tracker: each subscription runs
    // the query once and emits one value or an error.
    return RxRoom.createSingle(new Callable<ChannelStorageModel>() {
      @Override
      public ChannelStorageModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(ChannelDaoImpl.this.database, query, false, null);
        try {
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
          final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
          final int _cursorIndexOfHeaderLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLogo");
          final int _cursorIndexOfSquareLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "squareLogo");
          final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImage");
          final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
          final int _cursorIndexOfTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "titleColor");
          final int _cursorIndexOfSubtitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleColor");
          final ChannelStorageModel _result;
          // id is the primary key, so at most one row can match and only the first is read.
          if (_cursor.moveToFirst()) {
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            final String _tmpAudioUrl;
            _tmpAudioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
            final String _tmpVideoUrl;
            _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            final String _tmpHeaderLogo;
            _tmpHeaderLogo = _cursor.getString(_cursorIndexOfHeaderLogo);
            final String _tmpSquareLogo;
            _tmpSquareLogo = _cursor.getString(_cursorIndexOfSquareLogo);
            final String _tmpBackgroundImage;
            _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
            final int _tmpBackgroundColor;
            _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
            final int _tmpTitleColor;
            _tmpTitleColor = _cursor.getInt(_cursorIndexOfTitleColor);
            final int _tmpSubtitleColor;
            _tmpSubtitleColor = _cursor.getInt(_cursorIndexOfSubtitleColor);
            _result = new ChannelStorageModel(_tmpChannelId,_tmpChannelName,_tmpAudioUrl,_tmpVideoUrl,_tmpHeaderLogo,_tmpSquareLogo,_tmpBackgroundImage,_tmpBackgroundColor,_tmpTitleColor,_tmpSubtitleColor);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an absent row becomes EmptyResultSetException, with the
          // SQL text in the message.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the bound query to the pool once the callable is no longer reachable, so each
      // subscription can re-read with the same id.
      @Override
      protected void finalize() {
        query.release();
      }
    });
  }
}
