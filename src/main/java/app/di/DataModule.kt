/*
 * Provides one Room database and hands out its DAOs through factories. Each injection calls the
 * DAO accessor again, while all of them share the single database instance.
 */
package app.di

import androidx.room.Room
import app.chat.model.MessageDao
import nl.teltetro.data.channel.dao.ChannelDao
import nl.teltetro.data.db.QDatabase
import nl.teltetro.data.favorites.dao.FavoriteStorage
import nl.teltetro.data.rating.model.RatingDao
import nl.teltetro.data.tabbar.storage.TabBarItemStore
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val DataModule = module {
    single<QDatabase> {
        // Upgrades covered by the two added migrations keep their data. Any version step without a
        // migration drops and recreates the database, which loses its stored contents.
        Room.databaseBuilder(androidContext(), QDatabase::class.java, "teltetro.db")
            .addMigrations(QDatabase.migration3To4)
            .addMigrations(QDatabase.migration4To5)
            .fallbackToDestructiveMigration()
            .build()
    }

    factory<ChannelDao> { get<QDatabase>().channelDao() }
    factory<TabBarItemStore> { get<QDatabase>().tabBarDao() }
    factory<MessageDao> { get<QDatabase>().messageDao() }
    factory<FavoriteStorage> { get<QDatabase>().favoritesDao() }
    factory<RatingDao> { get<QDatabase>().ratingDao() }
}
