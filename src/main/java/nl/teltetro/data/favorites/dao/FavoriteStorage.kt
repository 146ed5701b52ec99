package nl.teltetro.data.favorites.dao

import io.reactivex.Flowable

abstract class FavoriteStorage {

    protected abstract fun insertAll(favorites: List<FavoriteStorageModel>): List<Long>

    abstract fun insert(favorite: FavoriteStorageModel): Long

    // Deletes the stored favorites, then inserts the given ones
    open fun replaceAll(favorites: List<FavoriteStorageModel>) {
        // Clearing first makes the stored favorites exactly the given list.
        clear()
        insertAll(favorites)
    }

    abstract fun deleteByIds(ids: List<Long>)

    abstract fun observeIsFavorite(id: Long): Flowable<Boolean>

    abstract fun delete(vararg ids: Long): Int

    abstract fun observeCount(): Flowable<Int>

    abstract fun clear()
}
