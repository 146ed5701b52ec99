/*
 * Stores tab bar items in one Room SQLite table and exposes them as RxJava Flowables. The
 * insertion adapter and the shared delete statement are built once in the constructor and reused
 * on every call. Writes run inside database transactions. Reads are wrapped by RxRoom so their
 * query runs again whenever the TabBarItemStorageModel table is invalidated. replaceAll runs the
 * interface's default logic under one outer transaction, so its steps commit or roll back
 * together.
 */
package nl.teltetro.data.tabbar.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TabBarItemRoomStore implements TabBarItemStore {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<TabBarItemStorageModel> __insertionAdapterOfTabBarItemStorageModel;
   private final SharedSQLiteStatement __preparedStmtOfClear;

   public TabBarItemRoomStore(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfTabBarItemStorageModel = new EntityInsertionAdapter<TabBarItemStorageModel>(database) {
         @Override
         public String createQuery() {
            // OR REPLACE makes a row that clashes with an existing key overwrite that row instead
            // of failing the insert.
            return "INSERT OR REPLACE INTO `TabBarItemStorageModel` (`id`,`name`,`url`,`icon`) VALUES (?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, TabBarItemStorageModel model) {
            // Placeholders are 1-based in column order, so id binds to 1 and icon to 4; a null
            // field binds SQL NULL rather than calling bindString.
            if(model.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, model.getId());
            }

            if(model.getName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, model.getName());
            }

            if(model.getUrl() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, model.getUrl());
            }

            if(model.getIcon() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, model.getIcon());
            }

         }
      };
      // This statement is compiled once and lent out through acquire and release, so clear must
      // hand it back in its finally block.
      this.__preparedStmtOfClear = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM TabBarItemStorageModel";
         }
      };
   }

   @Override
   public List<Long> insert(final List<TabBarItemStorageModel> items) {
      // Room throws here if this blocking write is called on the main thread.
      this.__db.assertNotMainThread();
      this.__db.beginTransaction();

      List<Long> ids;
      try {
         // All items go in through one transaction and come back as row ids in input order, and an
         // empty list gives an empty list. If any insert throws, endTransaction runs without
         // setTransactionSuccessful and every row is rolled back.
         ids = this.__insertionAdapterOfTabBarItemStorageModel.insertAndReturnIdsList(items);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

      return ids;
   }

   @Override
   public Flowable<List<TabBarItemStorageModel>> observeItems() {
      // The query is taken from Room's pool with zero arguments and goes back to the pool in
      // finalize once the callable is collected.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM TabBarItemStorageModel", 0);
      // false means the read is not wrapped in a transaction. The table name array tells RxRoom
      // which invalidations re-run the callable.
      return RxRoom.createFlowable(this.__db, false, new String[]{"TabBarItemStorageModel"}, new Callable<List<TabBarItemStorageModel>>() {
         @Override
         public List<TabBarItemStorageModel> call() throws Exception {
            Cursor cursor = DBUtil.query(TabBarItemRoomStore.this.__db, query, false, null);

            try {
               final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
               final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
               final int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
               final int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
               // The list is sized from the row count, so an empty table yields an empty list,
               // never null.
               final ArrayList<TabBarItemStorageModel> items = new ArrayList<>(cursor.getCount());

               while(cursor.moveToNext()) {
                  items.add(new TabBarItemStorageModel(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getString(urlIndex), cursor.getString(iconIndex)));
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
   public Flowable<TabBarItemStorageModel> observeItemById(String id) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM TabBarItemStorageModel WHERE id = ? LIMIT 1", 1);
      // SQL `id = NULL` is never true, so a null id matches no row.
      if(id == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, id);
      }

      return RxRoom.createFlowable(this.__db, false, new String[]{"TabBarItemStorageModel"}, new Callable<TabBarItemStorageModel>() {
         @Override
         public TabBarItemStorageModel call() throws Exception {
            TabBarItemStorageModel item = null;
            Cursor cursor = DBUtil.query(TabBarItemRoomStore.this.__db, query, false, null);

            try {
               final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
               final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
               final int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
               final int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");

               // Only the first row is read. When nothing matches, item stays null and call
               // returns null.
               if(cursor.moveToFirst()) {
                  item = new TabBarItemStorageModel(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getString(urlIndex), cursor.getString(iconIndex));
               }
            } finally {
               cursor.close();
            }

            return item;
         }

         @Override
         protected void finalize() {
            query.release();
         }
      });
   }

   @Override
   public void clear() {
      this.__db.assertNotMainThread();
      // The statement is acquired before the transaction and released after endTransaction, so it
      // goes back to the shared pool even when the delete throws.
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

   @Override
   public void replaceAll(List<TabBarItemStorageModel> items) {
      // Writes made by the default replaceAll through this store join this transaction, so they
      // all commit after setTransactionSuccessful or all roll back if anything throws.
      this.__db.beginTransaction();

      try {
         TabBarItemStore.DefaultImpls.replaceAll(this, items);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }
}
