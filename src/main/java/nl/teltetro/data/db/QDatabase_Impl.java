/*
 * Defines the Room database behind the app's storage models: its open helper creates, drops and
 * validates seven tables at schema version 5, and its invalidation tracker watches those same
 * seven tables. RoomOpenHelper drives the delegate. createAllTables() and onCreate() run for a new
 * file, dropAllTables() runs on destructive migration, onValidateSchema() compares the live tables
 * against the expected ones, and onOpen() wires the tracker and the registered callbacks. Each DAO
 * accessor builds its implementation on first use under a lock and returns that same instance
 * afterwards. Every DAO is given this database, so all of them share its connection, transactions
 * and tracker. clearAllTables() empties the tables but keeps the schema.
 */
package nl.teltetro.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.chat.model.MessageDao;
import app.chat.model.MessageStorageDaoImpl;

import nl.teltetro.data.channel.dao.ChannelDao;
import nl.teltetro.data.channel.dao.ChannelDaoImpl;
import nl.teltetro.data.favorites.dao.FavoriteStorage;
import nl.teltetro.data.favorites.dao.FavoriteStorageDao;
import nl.teltetro.data.rating.model.RatingDao;
import nl.teltetro.data.rating.model.RatingStorageDao;
import nl.teltetro.data.tabbar.storage.TabBarItemRoomStore;
import nl.teltetro.data.tabbar.storage.TabBarItemStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database holding seven tables at schema version 5. The table list appears in four places
 * that must agree: the CREATE statements in createAllTables(), the DROP statements in
 * dropAllTables(), the checks in onValidateSchema() and the tracker in createInvalidationTracker().
 */
public final class QDatabase_Impl extends QDatabase {
  /**
   * volatile makes the unlocked first read in each accessor see either null or a fully built DAO,
   * which the double-checked locking below depends on.
   */
  private volatile MessageDao miscDao;

  private volatile ChannelDao channelDao;

  private volatile RatingDao ratingDao;

  private volatile FavoriteStorage favoritesDao;

  private volatile TabBarItemStore tabBarDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 5 is the schema version. RoomOpenHelper compares it with the version stored in the file to
    // choose between create, migrate and destructive rebuild.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeated call harmless when the table already exists; each table's
        // single-column primary key is its only constraint besides NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageStorageModel` (`id` TEXT NOT NULL, `sentAt` INTEGER NOT NULL, `type` TEXT NOT NULL, `message` TEXT, `mediaType` TEXT, `mediaUrl` TEXT, `thumbUrl` TEXT, `mediaDuration` REAL, `imageWidth` INTEGER, `imageHeight` INTEGER, `senderName` TEXT, `senderIcon` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChannelStorageModel` (`id` TEXT NOT NULL, `channelName` TEXT NOT NULL, `audioUrl` TEXT NOT NULL, `videoUrl` TEXT, `headerLogo` TEXT, `squareLogo` TEXT, `backgroundImage` TEXT, `backgroundColor` INTEGER NOT NULL, `titleColor` INTEGER NOT NULL, `subtitleColor` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RatingStorageModel` (`selectorCode` TEXT NOT NULL, `rating` INTEGER NOT NULL, PRIMARY KEY(`selectorCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WeeklyRatingStorageModel` (`selectorCode` TEXT NOT NULL, `rating` INTEGER NOT NULL, PRIMARY KEY(`selectorCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RatedTracksStorageModel` (`selectorCode` TEXT NOT NULL, `rating` INTEGER NOT NULL, `rated_at` INTEGER NOT NULL, `title` TEXT NOT NULL, `thumbnail` TEXT, `spotifyUrl` TEXT, `artist_name` TEXT NOT NULL, `artist_bio` TEXT, PRIMARY KEY(`selectorCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteStorageModel` (`id` INTEGER NOT NULL, `favoritedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TabBarItemStorageModel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `icon` TEXT, PRIMARY KEY(`id`))");
        // Room keeps one row with id 42 here; the hash written next must equal the first string
        // passed to RoomOpenHelper, or opening fails the schema identity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1cd88cb499044bd6200242912e6cd31a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops exactly the tables that createAllTables() creates. room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `MessageStorageModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ChannelStorageModel`");
        _db.execSQL("DROP TABLE IF EXISTS `RatingStorageModel`");
        _db.execSQL("DROP TABLE IF EXISTS `WeeklyRatingStorageModel`");
        _db.execSQL("DROP TABLE IF EXISTS `RatedTracksStorageModel`");
        _db.execSQL("DROP TABLE IF EXISTS `FavoriteStorageModel`");
        _db.execSQL("DROP TABLE IF EXISTS `TabBarItemStorageModel`");
        // mCallbacks is null when no callback was registered; callbacks run in the order they were
        // added, after all tables are gone.
        if (QDatabase_Impl.this.mCallbacks != null) {
          final int _size = QDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            QDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables() for a newly created file, so callbacks can already write to
      // the new tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (QDatabase_Impl.this.mCallbacks != null) {
          final int _size = QDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            QDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised on this connection, so the tracker
        // and the callbacks that follow see a ready database.
        QDatabase_Impl.this.mDatabase = _db;
        QDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (QDatabase_Impl.this.mCallbacks != null) {
          final int _size = QDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            QDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing needs to happen before migrations for this schema.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any trigger carrying Room's FTS sync name prefix; none of the seven tables is an
        // FTS table, so only such triggers already in the file are affected.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // RoomOpenHelper calls this after creating or migrating. The first table whose expected
      // TableInfo differs from the one read from the file returns false with a message, and Room
      // then refuses to open the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity equals the table's twelve columns; column names are compared exactly, so a
        // rename must change both this map and the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMessageStorageModel = new HashMap<String, TableInfo.Column>(12);
        // The column arguments are name, declared type, NOT NULL flag, primary key position (1 for
        // the key, 0 otherwise) and default value. Each must agree with the CREATE statement in
        // createAllTables().
        _columnsMessageStorageModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMessageStorageModel.put("sentAt", new TableInfo.Column("sentAt", "INTEGER", true, 0, null, 1));
        _columnsMessageStorageModel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsMessageStorageModel.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsMessageStorageModel.put("mediaType", new TableInfo.Column("mediaType", "TEXT", false, 0, null, 1));
        _columnsMessageStorageModel.put("mediaUrl", new TableInfo.Column("mediaUrl", "TEXT", false, 0, null, 1));
        _columnsMessageStorageModel.put("thumbUrl", new TableInfo.Column("thumbUrl", "TEXT", false, 0, null, 1));
        _columnsMessageStorageModel.put("mediaDuration", new TableInfo.Column("mediaDuration", "REAL", false, 0, null, 1));
        _columnsMessageStorageModel.put("imageWidth", new TableInfo.Column("imageWidth", "INTEGER", false, 0, null, 1));
        _columnsMessageStorageModel.put("imageHeight", new TableInfo.Column("imageHeight", "INTEGER", false, 0, null, 1));
        _columnsMessageStorageModel.put("senderName", new TableInfo.Column("senderName", "TEXT", false, 0, null, 1));
        _columnsMessageStorageModel.put("senderIcon", new TableInfo.Column("senderIcon", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are declared, so both sets stay empty. An index added to a
        // table belongs both here and in createAllTables().
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageStorageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageStorageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageStorageModel = new TableInfo("MessageStorageModel", _columnsMessageStorageModel, _foreignKeysMessageStorageModel, _indicesMessageStorageModel);
        // Reads columns, foreign keys and indices from the file; a missing table reads back with
        // no columns and therefore fails the equals() check.
        final TableInfo _existingMessageStorageModel = TableInfo.read(_db, "MessageStorageModel");
        if (! _infoMessageStorageModel.equals(_existingMessageStorageModel)) {
          // The text only feeds the error message, showing the expected and found table
          // descriptions side by side.
          return new RoomOpenHelper.ValidationResult(false, "MessageStorageModel(nl.teltetro.data.message.storage.MessageStorageModel).\n"
                  + " Expected:\n" + _infoMessageStorageModel + "\n"
                  + " Found:\n" + _existingMessageStorageModel);
        }
        // These ten columns are the ones ChannelDaoImpl writes and reads; id, channelName,
        // audioUrl and the three colour columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsChannelStorageModel = new HashMap<String, TableInfo.Column>(10);
        _columnsChannelStorageModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsChannelStorageModel.put("channelName", new TableInfo.Column("channelName", "TEXT", true, 0, null, 1));
        _columnsChannelStorageModel.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", true, 0, null, 1));
        _columnsChannelStorageModel.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, 1));
        _columnsChannelStorageModel.put("headerLogo", new TableInfo.Column("headerLogo", "TEXT", false, 0, null, 1));
        _columnsChannelStorageModel.put("squareLogo", new TableInfo.Column("squareLogo", "TEXT", false, 0, null, 1));
        _columnsChannelStorageModel.put("backgroundImage", new TableInfo.Column("backgroundImage", "TEXT", false, 0, null, 1));
        _columnsChannelStorageModel.put("backgroundColor", new TableInfo.Column("backgroundColor", "INTEGER", true, 0, null, 1));
        _columnsChannelStorageModel.put("titleColor", new TableInfo.Column("titleColor", "INTEGER", true, 0, null, 1));
        _columnsChannelStorageModel.put("subtitleColor", new TableInfo.Column("subtitleColor", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelStorageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannelStorageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelStorageModel = new TableInfo("ChannelStorageModel", _columnsChannelStorageModel, _foreignKeysChannelStorageModel, _indicesChannelStorageModel);
        final TableInfo _existingChannelStorageModel = TableInfo.read(_db, "ChannelStorageModel");
        if (! _infoChannelStorageModel.equals(_existingChannelStorageModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ChannelStorageModel(nl.teltetro.data.channel.storage.ChannelStorageModel).\n"
                  + " Expected:\n" + _infoChannelStorageModel + "\n"
                  + " Found:\n" + _existingChannelStorageModel);
        }
        final HashMap<String, TableInfo.Column> _columnsRatingStorageModel = new HashMap<String, TableInfo.Column>(2);
        _columnsRatingStorageModel.put("selectorCode", new TableInfo.Column("selectorCode", "TEXT", true, 1, null, 1));
        _columnsRatingStorageModel.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRatingStorageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRatingStorageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRatingStorageModel = new TableInfo("RatingStorageModel", _columnsRatingStorageModel, _foreignKeysRatingStorageModel, _indicesRatingStorageModel);
        final TableInfo _existingRatingStorageModel = TableInfo.read(_db, "RatingStorageModel");
        if (! _infoRatingStorageModel.equals(_existingRatingStorageModel)) {
          return new RoomOpenHelper.ValidationResult(false, "RatingStorageModel(nl.teltetro.data.rating.storage.RatingStorageModel).\n"
                  + " Expected:\n" + _infoRatingStorageModel + "\n"
                  + " Found:\n" + _existingRatingStorageModel);
        }
        // Same columns as RatingStorageModel; the table name is part of the comparison, so the two
        // are validated separately.
        final HashMap<String, TableInfo.Column> _columnsWeeklyRatingStorageModel = new HashMap<String, TableInfo.Column>(2);
        _columnsWeeklyRatingStorageModel.put("selectorCode", new TableInfo.Column("selectorCode", "TEXT", true, 1, null, 1));
        _columnsWeeklyRatingStorageModel.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeeklyRatingStorageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeeklyRatingStorageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeeklyRatingStorageModel = new TableInfo("WeeklyRatingStorageModel", _columnsWeeklyRatingStorageModel, _foreignKeysWeeklyRatingStorageModel, _indicesWeeklyRatingStorageModel);
        final TableInfo _existingWeeklyRatingStorageModel = TableInfo.read(_db, "WeeklyRatingStorageModel");
        if (! _infoWeeklyRatingStorageModel.equals(_existingWeeklyRatingStorageModel)) {
          return new RoomOpenHelper.ValidationResult(false, "WeeklyRatingStorageModel(nl.teltetro.data.rating.storage.WeeklyRatingStorageModel).\n"
                  + " Expected:\n" + _infoWeeklyRatingStorageModel + "\n"
                  + " Found:\n" + _existingWeeklyRatingStorageModel);
        }
        // rated_at, artist_name and artist_bio use snake case while the others do not, and the
        // check needs these exact names.
        final HashMap<String, TableInfo.Column> _columnsRatedTracksStorageModel = new HashMap<String, TableInfo.Column>(8);
        _columnsRatedTracksStorageModel.put("selectorCode", new TableInfo.Column("selectorCode", "TEXT", true, 1, null, 1));
        _columnsRatedTracksStorageModel.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, 1));
        _columnsRatedTracksStorageModel.put("rated_at", new TableInfo.Column("rated_at", "INTEGER", true, 0, null, 1));
        _columnsRatedTracksStorageModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsRatedTracksStorageModel.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsRatedTracksStorageModel.put("spotifyUrl", new TableInfo.Column("spotifyUrl", "TEXT", false, 0, null, 1));
        _columnsRatedTracksStorageModel.put("artist_name", new TableInfo.Column("artist_name", "TEXT", true, 0, null, 1));
        _columnsRatedTracksStorageModel.put("artist_bio", new TableInfo.Column("artist_bio", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRatedTracksStorageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRatedTracksStorageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRatedTracksStorageModel = new TableInfo("RatedTracksStorageModel", _columnsRatedTracksStorageModel, _foreignKeysRatedTracksStorageModel, _indicesRatedTracksStorageModel);
        final TableInfo _existingRatedTracksStorageModel = TableInfo.read(_db, "RatedTracksStorageModel");
        if (! _infoRatedTracksStorageModel.equals(_existingRatedTracksStorageModel)) {
          // Only the table name read above enters the comparison; the class name inside this
          // message is text for the error.
          return new RoomOpenHelper.ValidationResult(false, "RatedTracksStorageModel(nl.teltetro.data.rating.storage.RatedTrackStorageModel).\n"
                  + " Expected:\n" + _infoRatedTracksStorageModel + "\n"
                  + " Found:\n" + _existingRatedTracksStorageModel);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoriteStorageModel = new HashMap<String, TableInfo.Column>(2);
        // Unlike most tables here, this key is INTEGER, not TEXT.
        _columnsFavoriteStorageModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFavoriteStorageModel.put("favoritedAt", new TableInfo.Column("favoritedAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteStorageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteStorageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteStorageModel = new TableInfo("FavoriteStorageModel", _columnsFavoriteStorageModel, _foreignKeysFavoriteStorageModel, _indicesFavoriteStorageModel);
        final TableInfo _existingFavoriteStorageModel = TableInfo.read(_db, "FavoriteStorageModel");
        if (! _infoFavoriteStorageModel.equals(_existingFavoriteStorageModel)) {
          return new RoomOpenHelper.ValidationResult(false, "FavoriteStorageModel(nl.teltetro.data.favorites.storage.FavoriteStorageModel).\n"
                  + " Expected:\n" + _infoFavoriteStorageModel + "\n"
                  + " Found:\n" + _existingFavoriteStorageModel);
        }
        final HashMap<String, TableInfo.Column> _columnsTabBarItemStorageModel = new HashMap<String, TableInfo.Column>(4);
        _columnsTabBarItemStorageModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsTabBarItemStorageModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTabBarItemStorageModel.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsTabBarItemStorageModel.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabBarItemStorageModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabBarItemStorageModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTabBarItemStorageModel = new TableInfo("TabBarItemStorageModel", _columnsTabBarItemStorageModel, _foreignKeysTabBarItemStorageModel, _indicesTabBarItemStorageModel);
        final TableInfo _existingTabBarItemStorageModel = TableInfo.read(_db, "TabBarItemStorageModel");
        if (! _infoTabBarItemStorageModel.equals(_existingTabBarItemStorageModel)) {
          return new RoomOpenHelper.ValidationResult(false, "TabBarItemStorageModel(nl.teltetro.data.tabbar.storage.TabBarItemStorageModel).\n"
                  + " Expected:\n" + _infoTabBarItemStorageModel + "\n"
                  + " Found:\n" + _existingTabBarItemStorageModel);
        }
        // All seven tables matched, so the file is accepted as is.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1cd88cb499044bd6200242912e6cd31a", "67ac6b2aa2302425eb735a3d08b2414e");
    // The context, file name and callback come from the builder's configuration; a null name gives
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory is whatever the configuration supplies, so this class never chooses the SQLite
    // implementation itself.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. Writes to any of the
    // seven named tables notify observers such as the Flowable from ChannelDaoImpl.getChannels().
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessageStorageModel","ChannelStorageModel","RatingStorageModel","WeeklyRatingStorageModel","RatedTracksStorageModel","FavoriteStorageModel","TabBarItemStorageModel");
  }

  /**
   * Empties every table in one transaction; the schema and room_master_table stay.
   */
  @Override
  public void clearAllTables() {
    // Throws on the main thread because the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    // The writable database is fetched before the transaction begins, so the finally block can
    // still reach it when a DELETE throws.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MessageStorageModel`");
      _db.execSQL("DELETE FROM `ChannelStorageModel`");
      _db.execSQL("DELETE FROM `RatingStorageModel`");
      _db.execSQL("DELETE FROM `WeeklyRatingStorageModel`");
      _db.execSQL("DELETE FROM `RatedTracksStorageModel`");
      _db.execSQL("DELETE FROM `FavoriteStorageModel`");
      _db.execSQL("DELETE FROM `TabBarItemStorageModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even when a DELETE failed. A FULL checkpoint copies the
      // write-ahead log into the main file, and the result cursor is closed at once since only the
      // side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already holds one, endTransaction()
      // above only closed the nested level, so VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChannelDao channelDao() {
    // Double-checked locking. The unlocked read is the fast path, and the second check inside the
    // lock stops two threads that both saw null from building two instances: the second thread
    // finds the first one's DAO and returns it.
    if (channelDao != null) {
      return channelDao;
    } else {
      synchronized(this) {
        if(channelDao == null) {
          channelDao = new ChannelDaoImpl(this);
        }
        return channelDao;
      }
    }
  }

  @Override
  public RatingDao ratingDao() {
    // Same lazy, single-instance pattern as channelDao().
    if (ratingDao != null) {
      return ratingDao;
    } else {
      synchronized(this) {
        if(ratingDao == null) {
          ratingDao = new RatingStorageDao(this);
        }
        return ratingDao;
      }
    }
  }

  @Override
  public FavoriteStorage favoritesDao() {
    // Same lazy, single-instance pattern as channelDao().
    if (favoritesDao != null) {
      return favoritesDao;
    } else {
      synchronized(this) {
        if(favoritesDao == null) {
          favoritesDao = new FavoriteStorageDao(this);
        }
        return favoritesDao;
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    // The MessageDao instance is cached in miscDao, using the same lazy pattern as channelDao().
    if (miscDao != null) {
      return miscDao;
    } else {
      synchronized(this) {
        if(miscDao == null) {
          miscDao = new MessageStorageDaoImpl(this);
        }
        return miscDao;
      }
    }
  }

  @Override
  public TabBarItemStore tabBarDao() {
    // Same lazy, single-instance pattern as channelDao().
    if (tabBarDao != null) {
      return tabBarDao;
    } else {
      synchronized(this) {
        if(tabBarDao == null) {
          tabBarDao = new TabBarItemRoomStore(this);
        }
        return tabBarDao;
      }
    }
  }
}
