/*
 * Stores favourite ids through Room. Each write method runs its SQL on the shared RoomDatabase
 * inside a transaction and returns row ids, a count or nothing. The two observe methods wrap a
 * one-row COUNT query in an RxRoom Flowable, which queries again whenever Room reports a write to
 * FavoriteStorageModel. Inserts go through one EntityInsertionAdapter built in the constructor,
 * and clear reuses one SharedSQLiteStatement that it acquires and releases on each call.
 * replaceAll wraps the superclass's own logic in an outer transaction, so the writes it makes
 * through this class are committed or rolled back together.
 */
package nl.teltetro.data.favorites.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO over the FavoriteStorageModel table (id INTEGER primary key, favoritedAt INTEGER).
 * Every write runs in its own transaction; replaceAll runs its delete and insert in one.
 */
public final class FavoriteStorageDao extends FavoriteStorage {
  /**
   * Every statement, transaction and Flowable here uses this database, and its invalidation
   * tracking is what wakes the observe Flowables after a write.
   */
  private final RoomDatabase database;

  /**
   * Compiled once and reused; insert and insertAll both go through it, so both replace on a
   * conflicting id.
   */
  private final EntityInsertionAdapter<FavoriteStorageModel> insertionAdapter;

  /**
   * acquire hands out the cached DELETE statement, or a new one while the cached one is in use, so
   * concurrent clears do not share a statement.
   */
  private final SharedSQLiteStatement clearStatement;

  public FavoriteStorageDao(RoomDatabase database) {
    this.database = database;
    // OR REPLACE: favouriting an id that is already stored overwrites its favoritedAt.
    this.insertionAdapter = new EntityInsertionAdapter<FavoriteStorageModel>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FavoriteStorageModel` (`id`,`favoritedAt`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FavoriteStorageModel entity) {
        // Indexes are 1-based and follow the column list in createQuery: 1 is id and 2 is
        // favoritedAt.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getFavoritedAt());
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM FavoriteStorageModel";
      }
    };
  }

  @Override
  protected List<Long> insertAll(List<FavoriteStorageModel> favorites) {
    // Throws IllegalStateException on the main thread unless the database was built to allow
    // main-thread queries.
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // One row id per entity, in list order, and an empty list returns an empty list; because id
      // is the INTEGER primary key, each row id equals the stored id.
      final List<Long> ids = this.insertionAdapter.insertAndReturnIdsList(favorites);
      // Skipped when the insert throws, so endTransaction then rolls back.
      this.database.setTransactionSuccessful();
      return ids;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public long insert(FavoriteStorageModel favorite) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      final long id = this.insertionAdapter.insertAndReturnId(favorite);
      this.database.setTransactionSuccessful();
      return id;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void replaceAll(List<FavoriteStorageModel> favorites) {
    this.database.beginTransaction();
    try {
      // The superclass logic runs inside this transaction, so its writes are kept only if it
      // returns normally; an exception skips setTransactionSuccessful and rolls all of them back.
      super.replaceAll(favorites);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * One placeholder per id. An empty list deletes nothing.
   */
  @Override
  public void deleteByIds(List<Long> ids) {
    this.database.assertNotMainThread();
    final StringBuilder sql = StringUtil.newStringBuilder();
    sql.append("DELETE FROM FavoriteStorageModel WHERE id IN (");
    // For example, three ids give IN (?,?,?).
    StringUtil.appendPlaceholders(sql, ids.size());
    sql.append(")");
    // Compiled on each call because the number of placeholders changes; the statement is neither
    // shared nor cached.
    final SupportSQLiteStatement statement = this.database.compileStatement(sql.toString());
    int index = 1;
    for (Long id : ids) {
      // A null entry binds SQL NULL, and id IN (NULL) matches no row, so a null id deletes
      // nothing.
      if (id == null) {
        statement.bindNull(index);
      } else {
        statement.bindLong(index, id);
      }
      index++;
    }
    this.database.beginTransaction();
    try {
      // The count of removed rows is dropped here, unlike in delete.
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed.
   */
  @Override
  public int delete(long... ids) {
    this.database.assertNotMainThread();
    final StringBuilder sql = StringUtil.newStringBuilder();
    sql.append("DELETE FROM FavoriteStorageModel WHERE id IN (");
    // With no ids this gives IN (), which SQLite accepts and which matches no row, so the result
    // is 0.
    StringUtil.appendPlaceholders(sql, ids.length);
    sql.append(")");
    final SupportSQLiteStatement statement = this.database.compileStatement(sql.toString());
    int index = 1;
    for (long id : ids) {
      statement.bindLong(index, id);
      index++;
    }
    this.database.beginTransaction();
    try {
      // For example, ids 4 and 9 with only 4 stored give 1.
      final int count = statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return count;
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Emits whether the id is stored, and again each time FavoriteStorageModel changes.
   */
  @Override
  public Flowable<Boolean> observeIsFavorite(long id) {
    // COUNT(*) > 0 yields 1 or 0, and the Callable turns that into the Boolean with != 0.
    final String sql = "SELECT COUNT(*) > 0 FROM FavoriteStorageModel WHERE id = ?";
    // Bound once here, so every re-run of the Flowable queries the same id; the Callable keeps the
    // query until its finalize returns it.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
    query.bindLong(1, id);
    // false means each re-run is not wrapped in a transaction, and the table array names the only
    // table whose changes trigger a new emission.
    return RxRoom.createFlowable(this.database, false, new String[]{"FavoriteStorageModel"}, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor cursor = DBUtil.query(FavoriteStorageDao.this.database, query, false, null);
        try {
          // COUNT always gives one row, so the moveToFirst guard returns false only if no row
          // comes back.
          return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  /**
   * Emits the number of stored favourites, and again each time FavoriteStorageModel changes.
   */
  @Override
  public Flowable<Integer> observeCount() {
    final String sql = "SELECT COUNT(*) FROM FavoriteStorageModel";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
    return RxRoom.createFlowable(this.database, false, new String[]{"FavoriteStorageModel"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor cursor = DBUtil.query(FavoriteStorageDao.this.database, query, false, null);
        try {
          // Falls back to 0 if no row comes back.
          return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public void clear() {
    this.database.assertNotMainThread();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement statement = this.clearStatement.acquire();
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.clearStatement.release(statement);
    }
  }
}
