/*
 * Defines the Room database contract: one abstract accessor each for the channel, message,
 * favorites, tab bar and rating stores, plus two schema migrations. Room runs a Migration when it
 * upgrades an existing database from the migration's start version to its end version. Version 3
 * to 4 only adds a column. Version 4 to 5 replaces the message table wholesale, so any messages
 * stored before the upgrade are discarded rather than converted.
 */
package nl.teltetro.data.db

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.chat.model.MessageDao
import nl.teltetro.data.channel.dao.ChannelDao
import nl.teltetro.data.favorites.dao.FavoriteStorage
import nl.teltetro.data.rating.model.RatingDao
import nl.teltetro.data.tabbar.storage.TabBarItemStore

abstract class QDatabase: RoomDatabase() {
    abstract fun channelDao(): ChannelDao
    abstract fun messageDao(): MessageDao
    abstract fun favoritesDao(): FavoriteStorage
    abstract fun tabBarDao(): TabBarItemStore
    abstract fun ratingDao(): RatingDao
    companion object {
        /**
         * The added column is nullable TEXT, so existing channel rows just read NULL and no data
         * has to be copied.
         */
        val migration3To4 = object: Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val query = "ALTER TABLE ChannelStorageModel ADD COLUMN `squareLogo` TEXT"
                database.execSQL(query)
            }
        }
        val migration4To5 = object: Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Drop and create run inside one transaction, so the upgrade lands as a single
                // step.
                database.beginTransaction()
                // No IF EXISTS here, so this statement fails if the table is absent at version 4.
                database.execSQL("DROP TABLE MessageStorageModel")
                val query = """
                        CREATE TABLE IF NOT EXISTS `MessageStorageModel` (
                            `id`            VARCHAR(36) NOT NULL, 
                            `sentAt`        INTEGER     NOT NULL, 
                            `type`          TEXT        NOT NULL, 
                            `message`       TEXT, 
                            `mediaType`     TEXT, 
                            `mediaUrl`      TEXT, 
                            `thumbUrl`      TEXT, 
                            `mediaDuration` REAL, 
                            `imageWidth`    INTEGER, 
                            `imageHeight`   INTEGER, 
                            `senderName`    TEXT, 
                            `senderIcon`    TEXT, 
                            PRIMARY KEY(`id`)
                        )
                    """
                database.execSQL(query)
                // Marking success before endTransaction is what makes endTransaction commit;
                // without it both statements would be rolled back.
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }
}
