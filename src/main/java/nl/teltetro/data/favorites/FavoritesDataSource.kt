/*
 * Supplies favorite timeline items page by page to the paging library, reporting progress through
 * three LiveData resources: the first page to initialLoadingState, loadAfter pages to
 * loadingMoreState and loadBefore pages to refreshingState. Each failed load stores its params and
 * callback in a matching retry field. retryAll and retryRefresh replay those by calling the same
 * load method again. Each direction keeps its own Disposable, so starting a load disposes the
 * previous request of that direction.
 */
package nl.teltetro.data.favorites

import androidx.lifecycle.MutableLiveData

import androidx.paging.PageKeyedDataSource

import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy

import app.di.Resource
import app.di.Status

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.timeline.FavoritesTimelineResponse
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.user.UserStore

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.NoSuchElementException
import timber.log.Timber

class FavoritesDataSource(
    private val qApi: ApiService,
    private val userStore: UserStore,
    private val initialLoadingState: MutableLiveData<Resource<*>>,
    private val loadingMoreState: MutableLiveData<Resource<*>>,
    private val refreshingState: MutableLiveData<Resource<*>>
) : PageKeyedDataSource<String, TimelineItem>() {

    // Kept when a before-load returned no items, so a refresh can ask again
    private var retryBeforeEmpty: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, TimelineItem>>? = null
    /**
     * Params and callback of the last failed initial load; null when nothing is waiting to be
     * retried.
     */
    private var retryInitial: Pair<PageKeyedDataSource.LoadInitialParams<String>, PageKeyedDataSource.LoadInitialCallback<String, TimelineItem>>? = null
    private var retryAfter: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, TimelineItem>>? = null
    /**
     * Set only in the loadBefore error handler; both retryRefresh and retryAll replay it.
     */
    private var retryBefore: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, TimelineItem>>? = null

    /**
     * These start out already disposed, so the first load can call dispose() without a null check;
     * each load then replaces its own field with the new subscription.
     */
    private var initialDisposable: Disposable = Disposables.disposed()
    private var afterDisposable: Disposable = Disposables.disposed()
    private var beforeDisposable: Disposable = Disposables.disposed()

    // Fails the initial load when the response holds no favorites
    private object EmptyFavoritesValidator : Function<FavoritesTimelineResponse, FavoritesTimelineResponse> {
        override fun apply(response: FavoritesTimelineResponse): FavoritesTimelineResponse {
            // For example, a response with zero items throws here, so the subscription goes to its
            // error handler and the load is stored in retryInitial.
            return if (response.items.isEmpty()) throw NoSuchElementException("No Favorite Items") else response
        }
    }

    /**
     * Replays one pending loadBefore, preferring the one that came back empty over the one that
     * failed. It posts loading to refreshingState first because loadBefore itself does not.
     */
    fun retryRefresh() {
        if (retryBeforeEmpty != null) {
            val (params, callback) = retryBeforeEmpty!!
            refreshingState.postValue(Resource.loading<Any>())
            // Cleared before the call because loadBefore may set a retry field again if this
            // attempt also fails or comes back empty.
            retryBeforeEmpty = null
            loadBefore(params, callback)
        } else if (retryBefore != null) {
            val (params, callback) = retryBefore!!
            refreshingState.postValue(Resource.loading<Any>())
            retryBefore = null
            loadBefore(params, callback)
        }

    }

    /**
     * Replays each failed load that is still pending, in initial, after, before order; an empty
     * before-load kept in retryBeforeEmpty is left for retryRefresh.
     */
    fun retryAll() {
        if (retryInitial != null) {
            val (params, callback) = retryInitial!!
            retryInitial = null
            loadInitial(params, callback)
        }
        if (retryAfter != null) {
            val (params, callback) = retryAfter!!
            retryAfter = null
            loadAfter(params, callback)
        }
        if (retryBefore != null) {
            val (params, callback) = retryBefore!!
            retryBefore = null
            loadBefore(params, callback)
        }
    }

    override fun loadAfter(
        params: PageKeyedDataSource.LoadParams<String>,
        callback: PageKeyedDataSource.LoadCallback<String, TimelineItem>
    ) {
        loadingMoreState.postValue(Resource.loading<Any>())
        // Disposing the previous after-request keeps its result from reaching an older callback
        // once a new request has started.
        afterDisposable.dispose()
        afterDisposable = qApi.getFavoritesTimeline(params.key)
            .subscribeBy(
                { throwable ->
                    Timber.e(throwable, "Failed to load after favorite for key: ${params.key}")
                    retryAfter = params to callback
                    loadingMoreState.postValue(Resource.error<Any>(throwable))
                },
                { response ->
                    Timber.d("Received upto (${params.key}) favorite items! Count: ${response.items.size}")
                    // The pagination's next key becomes the key of the following loadAfter call.
                    callback.onResult(response.items, response.pagination.next)
                    loadingMoreState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    override fun loadBefore(
        params: PageKeyedDataSource.LoadParams<String>,
        callback: PageKeyedDataSource.LoadCallback<String, TimelineItem>
    ) {
        beforeDisposable.dispose()
        beforeDisposable = qApi.getFavoritesTimeline(params.key)
            .subscribeBy(
                { throwable ->
                    Timber.e(throwable, "Failed to load before favorite for key: ${params.key}")
                    retryBefore = params to callback
                    refreshingState.postValue(Resource.error<Any>(throwable))
                },
                { response ->
                    Timber.d("Received since (${params.key}) favorite items! Count: ${response.items.size}")
                    // An empty page is not passed to the callback. The request is kept so
                    // retryRefresh can ask again, yet refreshingState still reports success.
                    if (response.items.isEmpty()) {
                        retryBeforeEmpty = params to callback
                    } else {
                        // The pagination's previous key becomes the key of the following
                        // loadBefore call.
                        callback.onResult(response.items, response.pagination.previous)
                    }
                    refreshingState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    override fun loadInitial(
        params: PageKeyedDataSource.LoadInitialParams<String>,
        callback: PageKeyedDataSource.LoadInitialCallback<String, TimelineItem>
    ) {
        Timber.d("Loading ${params.requestedLoadSize} initial favorite items")
        // Thrown synchronously, before any state is posted or a retry is stored, so a signed-out
        // user gets no error resource and nothing to retry.
        if (!userStore.isSignedIn()) throw NotSignedInException
        initialLoadingState.postValue(Resource.loading<Any>())
        initialDisposable.dispose()
        initialDisposable = qApi.getFavoritesTimeline(params.requestedLoadSize)
            .map(EmptyFavoritesValidator)
            .subscribeBy(
                { throwable ->
                    Timber.e(throwable, "Failed to load initial favorites")
                    retryInitial = params to callback
                    initialLoadingState.postValue(Resource.error<Any>(throwable))
                },
                { response ->
                    Timber.d("Received initial favorite items! Count: ${response.items.size}")
                    // Both keys are handed over at once, so both loadBefore and loadAfter can
                    // start from this first page.
                    callback.onResult(response.items, response.pagination.previous, response.pagination.next)
                    initialLoadingState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }
}
