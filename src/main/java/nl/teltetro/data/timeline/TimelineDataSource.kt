/*
 * A paging source that loads timeline items through TimelineFetcher, keyed by next-page URL
 * strings, and reports each stage through LiveData resources. loadInitial fetches the first page
 * for the mode and tag and rejects empty results. It may publish the tag list and put placeholder
 * rows first. loadAfter then follows the key returned by the previous page. A failed load keeps
 * its params and callback so that retryPendingRequests can replay it. Each load kind holds one
 * disposable, so a new load of that kind cancels the one still running.
 */
package nl.teltetro.data.timeline

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.di.Resource
import app.di.Status
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import nl.teltetro.ui.timeline.TimelineMode
import java.util.NoSuchElementException

class TimelineDataSource(
    private val timelineFetcher: TimelineFetcher,
    private val tagId: Int?,
    private val mode: TimelineMode,
    private val initialLoadingState: MutableLiveData<Resource<Any?>>,
    private val loadingMoreState: MutableLiveData<Resource<Any?>>,
    private val refreshingState: MutableLiveData<Resource<Any?>>,
    private val tagsState: MutableLiveData<List<Tag>>
) : PageKeyedDataSource<String, TimelineItem>() {

    /**
     * The last failed load of each kind, with the callback that paging is still waiting on; null
     * when nothing needs a retry.
     */
    private var pendingInitialRequest: Pair<PageKeyedDataSource.LoadInitialParams<String>, PageKeyedDataSource.LoadInitialCallback<String, TimelineItem>>? = null
    private var pendingAfterRequest: Pair<PageKeyedDataSource.LoadParams<String>, PageKeyedDataSource.LoadCallback<String, TimelineItem>>? = null

    /**
     * Both start out disposed, so the dispose() call at the start of the first load does nothing.
     */
    private var initialLoadDisposable = Disposables.disposed()
    private var afterLoadDisposable = Disposables.disposed()

    fun invalidateData() {
        invalidate()
    }

    /**
     * Replays the initial load first, then the after load. Each slot is cleared before its load
     * runs, so a fresh failure can store the request again in that load's onError.
     */
    fun retryPendingRequests() {
        pendingInitialRequest?.let {
            pendingInitialRequest = null
            loadInitial(it.first, it.second)
        }
        pendingAfterRequest?.let {
            pendingAfterRequest = null
            loadAfter(it.first, it.second)
        }
    }

    // Loads the page that follows the key in params
    override fun loadAfter(
        params: PageKeyedDataSource.LoadParams<String>,
        callback: PageKeyedDataSource.LoadCallback<String, TimelineItem>
    ) {
        loadingMoreState.postValue(Resource.loading())
        afterLoadDisposable.dispose()
        // The key is the pagination.next URL from the previous page, so it is fetched as is, with
        // no mode or tag.
        afterLoadDisposable = timelineFetcher.fetchPageByUrl(params.key).subscribeBy(onError = { throwable ->
            Timber.e(throwable, "Failed to load after timeline for key: ${params.key}")
            pendingAfterRequest = params to callback
            loadingMoreState.postValue(Resource.error(throwable))
        }) {
            Timber.d("Received upto (${params.key}) timeline items! Count: ${it.items.size}")
            // A null next key tells paging there are no more pages.
            callback.onResult(it.items, it.pagination.next)

            loadingMoreState.postValue(Resource(Status.SUCCESS))
        }
    }

    override fun loadBefore(params: PageKeyedDataSource.LoadParams<String>, callback: PageKeyedDataSource.LoadCallback<String, TimelineItem>) {
        // not implemented
    }

    // Loads the first page, sized by params.a
    override fun loadInitial(
        params: PageKeyedDataSource.LoadInitialParams<String>,
        callback: PageKeyedDataSource.LoadInitialCallback<String, TimelineItem>
    ) {
        Timber.d("Loading ${params.requestedLoadSize} initial timeline items")
        initialLoadingState.postValue(Resource.loading())
        initialLoadDisposable.dispose()
        // The validator turns an empty first page into an error, so the request is kept for retry
        // and an error state is posted instead of SUCCESS.
        initialLoadDisposable = timelineFetcher.fetchTimeline(mode, tagId, params.requestedLoadSize)
            .map(TimelineResponseValidator)
            .subscribeBy(onError = { throwable ->
                Timber.e(throwable, "Failed to load initial timeline")
                pendingInitialRequest = params to callback
                initialLoadingState.postValue(Resource.error(throwable))
            }) {
                Timber.d("Received initial timeline items! Count: ${it.items.size}")

                // A missing tag list is treated as empty.
                val tags = it.tags ?: listOf()

                // Only the untagged timeline publishes its tags; a tag-filtered load leaves the
                // last published list as it was.
                if (tagId == null) {
                    tagsState.postValue(tags)
                }

                val items = it.items.toMutableList()

                val isTimeline = mode == TimelineMode.TIMELINE
                val noTagId = tagId == null
                // True when the tag is the first one returned; for example, with tags 5 and 8,
                // tagId 5 gets placeholders and tagId 8 does not.
                val isSpecificTimeline = tagId == tags.firstOrNull()?.id

                // In TIMELINE mode, the Error, Loading and Empty rows go in ahead of the fetched
                // items, in that order; ten fetched items become thirteen rows.
                if (isTimeline && (noTagId || isSpecificTimeline)) {
                    items.add(0, ErrorItem)
                    items.add(1, LoadingItem)
                    items.add(2, EmptyItem)
                }

                callback.onResult(
                    items,
                    it.pagination.previous,
                    it.pagination.next
                )

                initialLoadingState.postValue(Resource(Status.SUCCESS))
            }
    }

    /**
     * An exception thrown inside map reaches the subscriber as an error of the Single.
     */
    private object TimelineResponseValidator : Function<TimelineResponse, TimelineResponse> {
        override fun apply(response: TimelineResponse): TimelineResponse {
            if (response.items.isEmpty()) {
                throw NoSuchElementException("No Timeline Items")
            }

            return response
        }
    }
}
