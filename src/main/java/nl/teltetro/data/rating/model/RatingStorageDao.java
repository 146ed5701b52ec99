/*
 * Persists track ratings in three Room tables: current ratings, weekly ratings, and rated tracks
 * with their display fields. Each table is written through its own INSERT OR REPLACE adapter, so a
 * row whose key conflicts is replaced. Whole-table and filtered reads are RxRoom Flowables that
 * query again whenever Room reports a write to their table. Lookups by selectorCode are Singles
 * that run once per subscription and fail with EmptyResultSetException when nothing matches. The
 * delete methods keep only the given selectorCodes and remove every other row of their table.
 * saveRatings and saveRatedTracks run the superclass's logic inside one transaction, so its writes
 * commit or roll back together.
 */
package nl.teltetro.data.rating.model;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.teltetro.data.rating.Rating;

/**
 * The Room implementation of {@link RatingDao} over the three rating tables. Ratings are stored as
 * their INTEGER value (1, -1, 0) and read back through Rating.fromValue.
 */
public final class RatingStorageDao extends RatingDao {
   /**
    * Shared by every statement, transaction and RxRoom observable here; its invalidation tracker
    * is what re-runs the Flowables after a write to one of the named tables.
    */
   private final RoomDatabase __db;
   /**
    * There is one adapter per table, each compiled once and reused by that table's single and list
    * inserts.
    */
   private final EntityInsertionAdapter<RatingStorageModel> __insertionAdapterOfRatingStorageModel;
   private final EntityInsertionAdapter<WeeklyRatingStorageModel> __insertionAdapterOfWeeklyRatingStorageModel;
   private final EntityInsertionAdapter<RatedTrackStorageModel> __insertionAdapterOfRatedTrackStorageModel;
   /**
    * Empties only RatingStorageModel; the weekly and rated-track tables are trimmed only through
    * deleteNotIn.
    */
   private final SharedSQLiteStatement __preparedStmtOfClear;

   public RatingStorageDao(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfRatingStorageModel = new EntityInsertionAdapter<RatingStorageModel>(database) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `RatingStorageModel` (`selectorCode`,`rating`) VALUES (?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RatingStorageModel model) {
            statement.bindString(1, model.getSelectorCode());
            // Column 2 holds Rating.getValue(), so every read must map the stored int back with
            // Rating.fromValue, and every filter must bind getValue() as well.
            statement.bindLong(2, model.getRating().getValue());
         }
      };
      this.__insertionAdapterOfWeeklyRatingStorageModel = new EntityInsertionAdapter<WeeklyRatingStorageModel>(database) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `WeeklyRatingStorageModel` (`selectorCode`,`rating`) VALUES (?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, WeeklyRatingStorageModel model) {
            statement.bindString(1, model.getSelectorCode());
            statement.bindLong(2, model.getRating().getValue());
         }
      };
      this.__insertionAdapterOfRatedTrackStorageModel = new EntityInsertionAdapter<RatedTrackStorageModel>(database) {
         @Override
         public String createQuery() {
            // Eight columns are bound in this order; the table name is RatedTracksStorageModel,
            // which each rated-track query and observed-table list here must match.
            return "INSERT OR REPLACE INTO `RatedTracksStorageModel` (`selectorCode`,`rating`,`rated_at`,`title`,`thumbnail`,`spotifyUrl`,`artist_name`,`artist_bio`) VALUES (?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RatedTrackStorageModel model) {
            statement.bindString(1, model.getSelectorCode());
            statement.bindLong(2, model.getRating().getValue());
            statement.bindLong(3, model.getRatedAt());
            // bindString does not accept null, so title and artist_name must be non-null here; the
            // three nullable columns go through bindNullable instead.
            statement.bindString(4, model.getTitle());
            bindNullable(statement, 5, model.getThumbnail());
            bindNullable(statement, 6, model.getSpotifyUrl());
            statement.bindString(7, model.getArtistName());
            bindNullable(statement, 8, model.getArtistBio());
         }
      };
      this.__preparedStmtOfClear = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM RatingStorageModel";
         }
      };
   }

   /**
    * Binds SQL NULL for a null string, since bindString rejects null.
    */
   private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
      if (value == null) {
         statement.bindNull(index);
      } else {
         statement.bindString(index, value);
      }
   }

   @Override
   public Flowable<List<RatingStorageModel>> getAllRatings() {
      // Acquired once for the life of the Flowable and released in the Callable's finalize; each
      // write to RatingStorageModel re-runs it and emits the whole table again.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM RatingStorageModel", 0);
      return RxRoom.createFlowable(this.__db, false, new String[]{"RatingStorageModel"}, new Callable<List<RatingStorageModel>>() {
         @Override
         public List<RatingStorageModel> call() throws Exception {
            Cursor cursor = DBUtil.query(RatingStorageDao.this.__db, query, false, null);
            try {
               // Indexes are looked up by name on each run; a column that is not in the result
               // makes getColumnIndexOrThrow throw IllegalArgumentException, which errors the
               // Flowable.
               final int selectorCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "selectorCode");
               final int ratingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rating");
               // Presized to the row count; an empty table emits an empty list, not an error.
               final ArrayList<RatingStorageModel> items = new ArrayList<>(cursor.getCount());
               while (cursor.moveToNext()) {
                  items.add(new RatingStorageModel(cursor.getString(selectorCodeIndex),
                        Rating.Companion.fromValue(cursor.getInt(ratingIndex))));
               }
               return items;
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
   public Single<RatingStorageModel> getRatingByTrackId(final String selectorCode) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM RatingStorageModel where selectorCode = ?", 1);
      query.bindString(1, selectorCode);
      // createSingle runs the Callable once per subscription and, unlike the Flowables, does not
      // watch the table for changes.
      return RxRoom.createSingle(new Callable<RatingStorageModel>() {
         @Override
         public RatingStorageModel call() throws Exception {
            Cursor cursor = DBUtil.query(RatingStorageDao.this.__db, query, false, null);
            try {
               final int selectorCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "selectorCode");
               final int ratingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rating");
               // Only the first matching row is read; if there is none, the Single fails instead
               // of emitting a value.
               if (cursor.moveToFirst()) {
                  return new RatingStorageModel(cursor.getString(selectorCodeIndex),
                        Rating.Companion.fromValue(cursor.getInt(ratingIndex)));
               }
               // The message carries the SQL text, not the bound selectorCode.
               throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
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
   public Single<WeeklyRatingStorageModel> getWeeklyRatingByTrackId(final String selectorCode) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM WeeklyRatingStorageModel where selectorCode = ?", 1);
      query.bindString(1, selectorCode);
      return RxRoom.createSingle(new Callable<WeeklyRatingStorageModel>() {
         @Override
         public WeeklyRatingStorageModel call() throws Exception {
            Cursor cursor = DBUtil.query(RatingStorageDao.this.__db, query, false, null);
            try {
               final int selectorCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "selectorCode");
               final int ratingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rating");
               // As with current ratings, only the first match is read, and no match fails the
               // Single with EmptyResultSetException.
               if (cursor.moveToFirst()) {
                  return new WeeklyRatingStorageModel(cursor.getString(selectorCodeIndex),
                        Rating.Companion.fromValue(cursor.getInt(ratingIndex)));
               }
               throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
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
   public long insertRating(final RatingStorageModel rating) {
      // Throws IllegalStateException when called from inside a suspending coroutine transaction;
      // the write then runs in its own transaction.
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         // Returns the row id that SQLite reports for the inserted row, including when OR REPLACE
         // has removed an older row with the same key.
         long id = this.__insertionAdapterOfRatingStorageModel.insertAndReturnId(rating);
         this.__db.setTransactionSuccessful();
         return id;
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   protected List<Long> insertRatings(final List<RatingStorageModel> ratings) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         List<Long> ids = this.__insertionAdapterOfRatingStorageModel.insertAndReturnIdsList(ratings);
         this.__db.setTransactionSuccessful();
         return ids;
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public void saveRatings(final List<RatingStorageModel> ratings) {
      this.__db.beginTransaction();
      try {
         // Any writes the superclass makes through this DAO join this transaction; an exception
         // skips setTransactionSuccessful and rolls all of them back.
         super.saveRatings(ratings);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public void saveRatedTracks(final List<RatedTrackStorageModel> ratedTracks) {
      this.__db.beginTransaction();
      try {
         super.saveRatedTracks(ratedTracks);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public void deleteRatings(final List<String> selectorCodes) {
      // Keeps only the listed selectorCodes in RatingStorageModel; an empty list removes every
      // row.
      deleteNotIn("RatingStorageModel", selectorCodes);
   }

   @Override
   public Flowable<List<RatedTrackStorageModel>> getRatedTracks(final Rating rating) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM RatedTracksStorageModel where rating = ?", 1);
      // Filters on the stored int, so the same Rating must give the same getValue() that the
      // insert adapter wrote.
      query.bindLong(1, rating.getValue());
      return observeRatedTracks(query);
   }

   @Override
   public Flowable<List<RatedTrackStorageModel>> getRatedTracksWithLimit(final Rating rating, final int limit) {
      // limit is bound as a parameter, and SQLite treats a negative limit as no limit, so -1
      // returns every match; without ORDER BY, which rows come first follows SQLite's scan order.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM RatedTracksStorageModel where rating = ? limit ?", 2);
      query.bindLong(1, rating.getValue());
      query.bindLong(2, limit);
      return observeRatedTracks(query);
   }

   /**
    * Used by both rated-track reads: the query arrives already bound, the Callable keeps it across
    * re-runs and releases it in finalize, and any write to RatedTracksStorageModel re-runs it.
    */
   private Flowable<List<RatedTrackStorageModel>> observeRatedTracks(final RoomSQLiteQuery query) {
      return RxRoom.createFlowable(this.__db, false, new String[]{"RatedTracksStorageModel"}, new Callable<List<RatedTrackStorageModel>>() {
         @Override
         public List<RatedTrackStorageModel> call() throws Exception {
            Cursor cursor = DBUtil.query(RatingStorageDao.this.__db, query, false, null);
            try {
               final int selectorCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "selectorCode");
               final int ratingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rating");
               final int ratedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rated_at");
               final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
               final int thumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail");
               final int spotifyUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spotifyUrl");
               final int artistNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist_name");
               final int artistBioIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist_bio");
               final ArrayList<RatedTrackStorageModel> items = new ArrayList<>(cursor.getCount());
               while (cursor.moveToNext()) {
                  // thumbnail, spotifyUrl and artist_bio are read as null when the column is NULL,
                  // which mirrors bindNullable on the write side.
                  items.add(new RatedTrackStorageModel(
                        cursor.getString(selectorCodeIndex),
                        Rating.Companion.fromValue(cursor.getInt(ratingIndex)),
                        cursor.getLong(ratedAtIndex),
                        cursor.getString(titleIndex),
                        cursor.isNull(thumbnailIndex) ? null : cursor.getString(thumbnailIndex),
                        cursor.isNull(spotifyUrlIndex) ? null : cursor.getString(spotifyUrlIndex),
                        cursor.getString(artistNameIndex),
                        cursor.isNull(artistBioIndex) ? null : cursor.getString(artistBioIndex)));
               }
               return items;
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
   public Flowable<Integer> countRatings(final Rating rating) {
      // Re-runs on every write to RatedTracksStorageModel, so the count follows inserts and
      // deletes of rated tracks for this value.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM RatedTracksStorageModel where rating = ?", 1);
      query.bindLong(1, rating.getValue());
      return RxRoom.createFlowable(this.__db, false, new String[]{"RatedTracksStorageModel"}, new Callable<Integer>() {
         @Override
         public Integer call() throws Exception {
            Cursor cursor = DBUtil.query(RatingStorageDao.this.__db, query, false, null);
            try {
               // count(*) always returns one non-null row, so the 0 fallback applies only when
               // that row is absent; two stored tracks with the bound value emit 2.
               return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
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
   public void deleteRatedTracks(final List<String> selectorCodes) {
      deleteNotIn("RatedTracksStorageModel", selectorCodes);
   }

   @Override
   protected List<Long> insertRatedTracks(final List<RatedTrackStorageModel> ratedTracks) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         // An empty list inserts nothing and returns an empty id list; each replaced row still
         // gets an id in list order.
         List<Long> ids = this.__insertionAdapterOfRatedTrackStorageModel.insertAndReturnIdsList(ratedTracks);
         this.__db.setTransactionSuccessful();
         return ids;
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public long insertWeeklyRating(final WeeklyRatingStorageModel rating) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         long id = this.__insertionAdapterOfWeeklyRatingStorageModel.insertAndReturnId(rating);
         this.__db.setTransactionSuccessful();
         return id;
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   protected List<Long> insertWeeklyRatings(final List<WeeklyRatingStorageModel> ratings) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         // Same OR REPLACE batch as for current ratings, against WeeklyRatingStorageModel.
         List<Long> ids = this.__insertionAdapterOfWeeklyRatingStorageModel.insertAndReturnIdsList(ratings);
         this.__db.setTransactionSuccessful();
         return ids;
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public void deleteWeeklyRatings(final List<String> selectorCodes) {
      // Keeps only the listed selectorCodes in WeeklyRatingStorageModel; an empty list removes
      // every row.
      deleteNotIn("WeeklyRatingStorageModel", selectorCodes);
   }

   @Override
   public void clear() {
      this.__db.assertNotSuspendingTransaction();
      // Acquired before the transaction and released in finally after endTransaction, so the
      // shared DELETE is handed back even when it throws.
      SupportSQLiteStatement statement = this.__preparedStmtOfClear.acquire();
      this.__db.beginTransaction();
      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfClear.release(statement);
      }
   }

   /**
    * DELETE FROM table WHERE selectorCode not in (?,?,...), one placeholder per code; the codes
    * are bound as parameters. An empty list gives "not in ()", which deletes every row.
    */
   private void deleteNotIn(final String table, final List<String> selectorCodes) {
      this.__db.assertNotSuspendingTransaction();
      StringBuilder sql = StringUtil.newStringBuilder();
      // The table name is concatenated rather than bound, because SQL parameters cannot stand for
      // identifiers; all three callers pass a fixed table name.
      sql.append("DELETE FROM ").append(table).append(" WHERE selectorCode not in (");
      // For example, two codes give DELETE FROM WeeklyRatingStorageModel WHERE selectorCode not in
      // (?,?).
      StringUtil.appendPlaceholders(sql, selectorCodes.size());
      sql.append(")");
      // Compiled on each call because the number of placeholders changes; the statement is not
      // cached.
      SupportSQLiteStatement statement = this.__db.compileStatement(sql.toString());
      int index = 1;
      for (String code : selectorCodes) {
         // A null code binds NULL, and in SQL x NOT IN (..., NULL) is never true, so one null in
         // the list makes the statement delete no rows.
         if (code == null) {
            statement.bindNull(index);
         } else {
            statement.bindString(index, code);
         }
         index++;
      }
      // Compiling and binding happen before beginTransaction; only the execute runs inside it.
      this.__db.beginTransaction();
      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }
}
