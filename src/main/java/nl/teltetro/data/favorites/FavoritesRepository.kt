/*
 * Keeps a local copy of the user's favorites in step with the server API. Adds and removes call
 * the API first and change local storage only after the call completes. A sync replaces the stored
 * set with the server list, and it reruns whenever the user store reports a profile id. Counts and
 * favorite flags are read from storage, while the paged list loads from the API.
 */
package nl.teltetro.data.favorites

import app.di.PagedResource
import app.di.Resource
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.gojuno.koptional.rxjava2.filterSome
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.favorites.dao.FavoriteStorage
import nl.teltetro.data.favorites.dao.FavoriteStorageModel
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.user.UserStore

/** The load state of a favourites page. */
private typealias State = Resource<*>

class FavoritesRepository(private val api: ApiService, private val userStore: UserStore, private val favDao: FavoriteStorage) {

    // Sync errors are swallowed for each id, so one failure does not end the subscription to later
    // ids.
    init {
        // Re-sync the stored favorites whenever a user id is present
        userStore.observeProfileId()
            .subscribeOn(Schedulers.io())
            .filterSome()
            .flatMapCompletable { syncFavorites().onErrorComplete() }
            .subscribe()
    }

    fun getFavoriteCount(): Flowable<Int> {
        return favDao.observeCount()
    }

    // A storage error emits false and then ends the flow.
    fun observeIsFavorite(id: Long): Flowable<Boolean> {
        return favDao.observeIsFavorite(id)
            .observeOn(Schedulers.io())
            .onErrorReturn { false }
    }

    fun addFavorite(id: Long):Completable {
        // The sign-in check runs when the method is called, not when the Completable is
        // subscribed.
        if (!userStore.isSignedIn()) return Completable.error(NotSignedInException)
        return api.addFavorite(id)
            .observeOn(Schedulers.io())
            .doOnComplete {
                // The stored time comes from this device's clock at completion, not from a server
                // timestamp.
                favDao.insert(FavoriteStorageModel(id, System.currentTimeMillis()))
            }
    }

    fun removeFavorite(id: Long): Completable {
        if (!userStore.isSignedIn()) return Completable.error(NotSignedInException)
        return api.removeFavorite(id)
            .observeOn(Schedulers.io())
            .doOnComplete {
                favDao.delete(id)
            }
    }

    // If the user is not signed in this fails with NotSignedInException, and otherwise local
    // storage is overwritten with exactly the server's list.
    fun syncFavorites(): Completable {
        return getApiFavorites()
            .subscribeOn(Schedulers.io())
            .map { it.map { response -> FavoriteStorageModel.fromResponse(response) } }
            .doOnSuccess { favDao.replaceAll(it) }
            .ignoreElement()
    }

    fun clear() {
        favDao.clear()
    }

    fun getPagedFavorites(): PagedResource<TimelineItem> {

        val pagedListConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(20)
            .setPageSize(20)
            .build()

        // These three LiveData objects are shared by every data source the factory creates, so
        // observers keep them across refreshes.
        val initialLoadingState = MutableLiveData<State>()
        val loadMoreState = MutableLiveData<State>()
        val refreshingState = MutableLiveData<State>()

        val dataSourceFactory = object : DataSource.Factory<String, TimelineItem>() {
            override fun create(): DataSource<String, TimelineItem> {
                return FavoritesDataSource(api, userStore, initialLoadingState, loadMoreState, refreshingState)
            }
        }

        val data = LivePagedListBuilder(dataSourceFactory, pagedListConfig).build()

        // Each action reaches the data source of the latest PagedList and does nothing until a
        // list has loaded, and invalidating makes the factory build a fresh source.
        return PagedResource(data, refreshingState, loadMoreState, initialLoadingState,
            retryFailedAction = {
                (data.value?.dataSource as? FavoritesDataSource)?.retryRefresh()
            },
            retryAction = {
                (data.value?.dataSource as? FavoritesDataSource)?.retryAll()
            },
            refreshAction = {
                (data.value?.dataSource as? FavoritesDataSource)?.invalidate()
            }
        )
    }

    private fun getApiFavorites(): Single<List<FavoriteResponse>> {
        return if (!userStore.isSignedIn()) Single.error(NotSignedInException)
        else api.getFavorites()
    }
}
