/*
 * Loads search results page by page for the Paging library. The first page comes from a search on
 * the query, and each later page is fetched from the next-page key that the previous response
 * returned. Every load posts loading, then success or error, to its own LiveData. A failed load
 * keeps its params and callback so that retryFailedLoads can run it again, while retry throws the
 * whole source away.
 */
package nl.teltetro.data.timeline.search

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.di.Resource
import app.di.Status
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import nl.teltetro.data.timeline.TimelineFetcher
import nl.teltetro.data.timeline.TimelineItem
import java.util.NoSuchElementException

class SearchTimelineDataSource(
    private val timelineFetcher: TimelineFetcher,
    private val query: String,
    private val initialLoadingState: MutableLiveData<Resource<Any?>>,
    private val loadingMoreState: MutableLiveData<Resource<Any?>>,
    private val refreshingState: MutableLiveData<Resource<Any?>>
) : PageKeyedDataSource<String, TimelineItem>() {

    /**
     * Holds the params and callback of the last failed initial load, or null when none is waiting;
     * it is set only in loadInitial's error handler.
     */
    private var initialRetry: Pair<LoadInitialParams<String>, LoadInitialCallback<String, TimelineItem>>? = null
    private var afterRetry: Pair<LoadParams<String>, LoadCallback<String, TimelineItem>>? = null
    /**
     * Starts out already disposed, so the first dispose() call in a load does nothing and needs no
     * null check.
     */
    private var initialDisposable: Disposable = Disposables.disposed()
    private var afterDisposable: Disposable = Disposables.disposed()

    /**
     * Invalidating makes Paging build a new data source, so everything restarts from loadInitial
     * instead of resuming the failed pages.
     */
    fun retry() = invalidate()

    fun retryFailedLoads() {
        // Each slot is cleared before its load runs again, so a new failure can store itself
        // without being wiped out afterwards.
        initialRetry?.let {
            initialRetry = null
            loadInitial(it.first, it.second)
        }

        afterRetry?.let {
            afterRetry = null
            loadAfter(it.first, it.second)
        }
    }


    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, TimelineItem>) {
        loadingMoreState.postValue(Resource.loading())

        // Dropping the previous subscription stops a stale page from reaching a callback once a
        // newer request has started.
        afterDisposable.dispose()

        // params.key is the next-page key from the previous response; once the pagination's next
        // is null, Paging stops asking for more pages.
        afterDisposable = timelineFetcher.fetchPageByUrl(params.key)
            .subscribeBy(onSuccess = {
                callback.onResult(it.items, it.pagination.next)
                loadingMoreState.postValue(Resource(Status.SUCCESS))
            }, onError = {
                afterRetry = params to callback
                loadingMoreState.postValue(Resource.error(it))
            })
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, TimelineItem>) {
        // Ignored
    }

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, TimelineItem>) {
        initialLoadingState.postValue(Resource.loading())

        initialDisposable.dispose()

        initialDisposable = timelineFetcher.search(query, params.requestedLoadSize)
            .map {
                // An empty first page is turned into an error, so the initial state reports an
                // error instead of success with an empty list, and the load becomes retryable.
                if (it.items.isEmpty()) {
                    throw NoSuchElementException("No items found for : $query")
                }
                it
            }
            .subscribeBy(onSuccess = {
                callback.onResult(it.items, it.pagination.previous, it.pagination.next)
                initialLoadingState.postValue(Resource(Status.SUCCESS))
            }, onError = {
                initialRetry = params to callback
                initialLoadingState.postValue(Resource.error(it))
            })
    }
}
