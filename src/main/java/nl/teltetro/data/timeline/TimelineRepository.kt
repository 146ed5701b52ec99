/*
 * Builds paged timeline and search listings, and serves search suggestions and single timeline
 * items from the API service. Each listing wires a Paging data-source factory to LiveData state
 * holders that the factory's data sources report into. The returned resource exposes those holders
 * together with actions that reach whichever data source currently backs the list. Suggestions are
 * cached in memory after a successful fetch and replayed before the next network result.
 */
package nl.teltetro.data.timeline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.di.PagedResource
import app.di.Resource
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.timeline.search.SearchSuggestionsResponse
import nl.teltetro.data.timeline.search.SearchTimelineDataSource
import nl.teltetro.ui.timeline.TimelineMode

class TimelineRepository(private val api: ApiService, private val timelineFetcher: TimelineFetcher) {

    /**
     * This is null until the first successful fetch and is replaced on every later success.
     */
    private var searchSuggestionsCache: List<String>? = null

    private fun fetchSearchSuggestions(): Single<List<String>> {
        return api.getSearchSuggestions()
            .map(SearchSuggestionMapper)
            .doOnSuccess { searchSuggestionsCache = it }
    }

    /**
     * create() runs again after each invalidation, and every new TimelineDataSource gets the same
     * loading, refresh, load-more and tags holders. Observers therefore keep one set of LiveData
     * across refreshes.
     */
    fun getTimeline(mode: TimelineMode, tagId: Int?): TimelinePagedResource<TimelineItem> {
        // The first load hints 10 items, later pages hold 20, and a new page is requested when 20
        // or fewer unseen items remain.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(20)
            .setPrefetchDistance(20)
            .setInitialLoadSizeHint(10)
            .build()
        val loading = MutableLiveData<Resource<Any?>>()
        val refresh = MutableLiveData<Resource<Any?>>()
        val loadMore = MutableLiveData<Resource<Any?>>()
        val tags = MutableLiveData<List<Tag>>()
        val dataSourceFactory = object : DataSource.Factory<String, TimelineItem>() {
            override fun create() = TimelineDataSource(timelineFetcher, tagId, mode, loading, loadMore, refresh, tags)
        }
        val pagedList: LiveData<PagedList<TimelineItem>> = LivePagedListBuilder(dataSourceFactory, config).build()
        // Each action reads pagedList.value when it is invoked. It does nothing if no list has
        // been emitted yet or if the source is not a TimelineDataSource.
        return TimelinePagedResource(
            pagedList = pagedList,
            initialLoadingState = loading,
            refreshState = refresh,
            loadMoreState = loadMore,
            tags = tags,
            invalidateAction = { (pagedList.value?.dataSource as? TimelineDataSource)?.invalidateData() },
            retryAction = { (pagedList.value?.dataSource as? TimelineDataSource)?.retryPendingRequests() },
            refreshAction = { (pagedList.value?.dataSource as? TimelineDataSource)?.invalidate() }
        )
    }

    /**
     * This keeps only each suggestion's text, in response order.
     */
    private object SearchSuggestionMapper : Function<SearchSuggestionsResponse, List<String>> {
        override fun apply(response: SearchSuggestionsResponse): List<String> {
            return response.suggestions.map { it.text }
        }
    }

    // Emits the cached suggestions first (if any), followed by fresh ones from the API.
    fun getSearchSuggestions(): Flowable<List<String>> {
        // A null cache makes fromCallable complete empty, so only the fetched list is emitted. If
        // the cache is [a, b] and the API returns [a, b], distinctUntilChanged emits once. A fetch
        // error arrives after any cached emission.
        return Maybe.fromCallable<List<String>> { searchSuggestionsCache }
            .concatWith(fetchSearchSuggestions().toMaybe())
            .distinctUntilChanged()
    }

    /**
     * The call is delegated straight to the API, with no caching.
     */
    fun getTimelineItem(index: Int): Single<TimelineItem> = api.getTimelineItem(index)

    /**
     * This mirrors getTimeline with the same paging config, but it has no tags holder. Its actions
     * use SearchTimelineDataSource's retry, retryFailedLoads and invalidate.
     */
    fun search(query: String): PagedResource<TimelineItem> {
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(20)
            .setPrefetchDistance(20)
            .setInitialLoadSizeHint(10)
            .build()
        val loadingMore = MutableLiveData<Resource<Any?>>()
        val refresh = MutableLiveData<Resource<Any?>>()
        val loading = MutableLiveData<Resource<Any?>>()
        val dataSourceFactory = object : DataSource.Factory<String, TimelineItem>() {
            override fun create() = SearchTimelineDataSource(timelineFetcher, query, loading, loadingMore, refresh)
        }
        val pagedList: LiveData<PagedList<TimelineItem>> = LivePagedListBuilder(dataSourceFactory, config).build()
        return PagedResource(
            pagedList = pagedList,
            initialLoadingState = loading,
            refreshState = refresh,
            loadMoreState = loadingMore,
            retryAction = { (pagedList.value?.dataSource as? SearchTimelineDataSource)?.retry() },
            retryFailedAction = { (pagedList.value?.dataSource as? SearchTimelineDataSource)?.retryFailedLoads() },
            refreshAction = { (pagedList.value?.dataSource as? SearchTimelineDataSource)?.invalidate() }
        )
    }
}
