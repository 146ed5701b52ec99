package nl.teltetro.data.favorites.dao

import io.reactivex.Flowable

abstract class FavoriteStorage {

    protected abstract fun insertAll(favorites: List<FavoriteStorageModel>): List<Long>

    abstract fun insert(favorite: FavoriteStorageModel): Long

    // Deletes the given favorites by id, then inserts them again
    open fun replaceAll(favorites: List<FavoriteStorageModel>) {
        // Deleting first means existing ids are replaced rather than added twice. Favorites not in
        // the list are kept.
        deleteByIds(favorites.map { it.id })
        insertAll(favorites)
    }

    abstract fun deleteByIds(ids: List<Long>)

    abstract fun observeIsFavorite(id: Long): Flowable<Boolean>

    abstract fun delete(vararg ids: Long): Int

    abstract fun observeCount(): Flowable<Int>

    abstract fun clear()
}
