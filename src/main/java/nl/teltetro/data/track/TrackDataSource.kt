/*
 * Loads pages of track plays for one channel, keyed by the string page links in each response's
 * pagination. loadInitial fetches the first batch by channel and size, while loadAfter and
 * loadBefore fetch the page behind a key through getTracksByUrl. Each of the three loads reports
 * its state into its own MutableLiveData. A failed load keeps its params and callback, and an
 * empty later page is kept apart from failures, so retryAll and retryAfter can replay the same
 * request into the same callback. Each direction holds one Disposable and disposes it before
 * starting a new request, so only its latest request stays subscribed.
 */
package nl.teltetro.data.track

import androidx.lifecycle.MutableLiveData
import app.di.Resource
import app.di.Status
import androidx.paging.PageKeyedDataSource
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import nl.teltetro.data.api.ApiService

/**
 * initialLoadingState gets the states of loadInitial, refreshingState those of loadAfter and
 * retryAfter, and loadingMoreState those of loadBefore; all are set with postValue, so Rx
 * callbacks on any thread can update them.
 */
class TrackDataSource(
    private val api: ApiService,
    private val channelId: String,
    private val initialLoadingState: MutableLiveData<Resource<*>>,
    private val loadingMoreState: MutableLiveData<Resource<*>>,
    private val refreshingState: MutableLiveData<Resource<*>>
) : PageKeyedDataSource<String, TrackResponse>() {
    /**
     * Set when the initial load fails and cleared when retryAll repeats it, so a later failure
     * stores the request again.
     */
    private var initialRetry: Pair<PageKeyedDataSource.LoadInitialParams<String>, PageKeyedDataSource.LoadInitialCallback<String, TrackResponse>>? = null
    /**
     * Set when a later page fails and replayed by retryAll; a page that arrives empty is kept in
     * emptyAfterRetry instead.
     */
    private var afterRetry: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, TrackResponse>>? = null
    // Kept when a later page came back empty, so it can be requested again
    private var emptyAfterRetry: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, TrackResponse>>? = null
    /**
     * Set when an earlier page fails and replayed by retryAll.
     */
    private var beforeRetry: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, TrackResponse>>? = null
    /**
     * All three start disposed, so the first dispose() in each load method does nothing.
     */
    private var initialDisposable: Disposable = Disposables.disposed()
    private var afterDisposable: Disposable = Disposables.disposed()
    private var beforeDisposable: Disposable = Disposables.disposed()

    /**
     * On success the callback gets position 0 and a total count equal to the item count, so 20
     * items give position 0 and total 20, with previous and next as the keys for loadBefore and
     * loadAfter.
     */
    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<String>, callback: PageKeyedDataSource.LoadInitialCallback<String, TrackResponse>) {
        Timber.d("Requesting initial batch songs for $channelId with page size: ${params.requestedLoadSize}")

        initialLoadingState.postValue(Resource.loading<Any>())
        initialDisposable.dispose()

        initialDisposable = api.getTrackPlays(
            limit = params.requestedLoadSize,
            channelId = channelId
        )
            .map { response ->
                if (response.items.isEmpty()) {
                    // An empty first page is made an error, so it goes to onError: the request is
                    // kept for retryAll and the state becomes an error, not a success with no
                    // items.
                    throw NoSuchElementException("No tracks available")
                }
                response
            }
            .subscribeBy(
                onError = {
                    Timber.e(it)
                    initialRetry = params to callback
                    initialLoadingState.postValue(Resource.error<Any>(it))
                },
                onSuccess = { response ->
                    callback.onResult(
                        response.items.toList(),
                        0, response.items.size,
                        response.pagination.previous,
                        response.pagination.next
                    )
                    initialLoadingState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    /**
     * No loading state is posted here; retryAfter posts it before replaying. Success is posted
     * even for an empty page.
     */
    override fun loadAfter(params: PageKeyedDataSource.LoadParams<String>, callback: PageKeyedDataSource.LoadCallback<String, TrackResponse>) {
        Timber.d("Request songs for $channelId after: ${params.key}")

        afterDisposable.dispose()
        afterDisposable = api.getTracksByUrl(params.key)
            .subscribeBy(
                onError = {
                    Timber.e(it)
                    afterRetry = params to callback
                    refreshingState.postValue(Resource.error<Any>(it))
                },
                onSuccess = {response ->
                    val items = response.items.toList()

                    if (items.isEmpty()) {
                        // The callback is left unanswered and the request kept, so retryAfter can
                        // ask for the same key again.
                        emptyAfterRetry = params to callback
                    } else {
                        // The next key becomes the key of the following loadAfter; a null key
                        // tells Paging there are no more pages.
                        callback.onResult(items, response.pagination.next)
                    }

                    refreshingState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    /**
     * Unlike loadAfter it posts loading first and answers the callback even when the page is
     * empty.
     */
    override fun loadBefore(params: PageKeyedDataSource.LoadParams<String>, callback: PageKeyedDataSource.LoadCallback<String, TrackResponse>) {
        Timber.d("Request songs for $channelId before: ${params.key}")

        loadingMoreState.postValue(Resource.loading<Any>())
        beforeDisposable.dispose()

        beforeDisposable = api.getTracksByUrl(params.key)
            .subscribeBy(
                onError = {
                    Timber.e(it)
                    beforeRetry = params to callback
                    loadingMoreState.postValue(Resource.error<Any>(it))
                },
                onSuccess = {response ->
                    callback.onResult(response.items.toList(), response.pagination.previous)
                    loadingMoreState.postValue(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    /**
     * Replays only a stored empty later page; failed loads are left to retryAll. Does nothing when
     * nothing is stored.
     */
    fun retryAfter() {
        emptyAfterRetry?.let {
            val (params, callback) = it

            refreshingState.postValue(Resource.loading<Any>())
            // Cleared before the call so that, if the page is empty again, loadAfter can store it
            // anew.
            emptyAfterRetry = null
            loadAfter(params, callback)
        }
    }

    /**
     * Replays stored failures in the order initial, after, before. emptyAfterRetry is not checked,
     * so a stored empty page alone leads to invalidate().
     */
    fun retryAll() {
        // With no failed load stored, this calls invalidate(), the same call PagedResource gets as
        // onRefresh.
        if (initialRetry == null && afterRetry == null && beforeRetry == null) {
            // After invalidation the factory in TrackRepository builds a new TrackDataSource on
            // its next create call, so requests kept in this instance are not replayed.
            invalidate()
            return
        }

        initialRetry?.let { (params, callback) ->
            initialRetry = null
            loadInitial(params, callback)
        }

        afterRetry?.let { (params, callback) ->
            afterRetry = null
            loadAfter(params, callback)
        }

        beforeRetry?.let { (params, callback) ->
            beforeRetry = null
            loadBefore(params, callback)
        }
    }
}
