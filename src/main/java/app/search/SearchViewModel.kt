/*
 * Drives the search screen. Creating it loads suggestions from the repository into a Resource, and
 * each search hides them and stores a new paged result resource in searchResultsSource. The public
 * paged list and load states follow that resource through switchMap, so observers keep one
 * LiveData while its source changes with each query. Item clicks are routed by type into one-shot
 * Event LiveData, and the retry and refresh methods act on the current search resource.
 */
package app.search

import android.app.Activity
import androidx.arch.core.util.Function
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import app.ui.KeyboardState
import app.ui.KeyboardVisibilityLiveData
import app.di.Event
import app.di.PagedResource
import app.di.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.HybridItem
import nl.teltetro.data.timeline.LoadingItem
import nl.teltetro.data.timeline.SocialItem
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.TimelineRepository
import timber.log.Timber

class SearchViewModel(private val timelineRepository: TimelineRepository, private val analyticsTracker: AnalyticsTracker
) : ViewModel() {

    /**
     * Starts as an already disposed placeholder so that fetchSuggestions can dispose it
     * unconditionally, even on its first run, before storing the new subscription.
     */
    private var searchDisposable: Disposable = Disposables.disposed()
    private val suggestionsMutable = MutableLiveData<Resource<List<String>>>()
    private val searchResultsSource = MutableLiveData<PagedResource<TimelineItem>>()
    private val showingSuggestionsMutable = MutableLiveData(true)
    private val itemClickMutable = MutableLiveData<Event<TimelineItem>>()
    private val detailClickMutable = MutableLiveData<Event<HybridDetailItem>>()
    private val socialUrlMutable = MutableLiveData<Event<String>>()

    /**
     * [Resource] representation of the suggestions that can be shown for the user to search for
     */
    val suggestions: LiveData<Resource<List<String>>> = suggestionsMutable
    /**
     * [PagedList] with results to show when a user has searched for something
     */
    val pagedList: LiveData<PagedList<TimelineItem>> = Transformations.switchMap(searchResultsSource, PagedListMapper)
    val loadMoreState: LiveData<Resource<*>> = Transformations.switchMap(searchResultsSource, LoadMoreStateMapper)
    val initialLoadState: LiveData<Resource<*>> = Transformations.switchMap(searchResultsSource, InitialLoadStateMapper)
    val refreshState: LiveData<Resource<*>> = Transformations.switchMap(searchResultsSource, RefreshStateMapper)
    /**
     * distinctUntilChanged keeps repeated searches, which each set false, from re-emitting to
     * observers while the suggestions are already hidden.
     */
    val isShowingSuggestions: LiveData<Boolean> = Transformations.distinctUntilChanged(showingSuggestionsMutable)
    /**
     * Multicast-event triggered when a [TimelineItem] is clicked
     *
     * Subscribe to this event to run actions when the user clicks an item
     */
    val itemClickEvent: LiveData<Event<TimelineItem>> = itemClickMutable
    val detailClickEvent: LiveData<Event<HybridDetailItem>> = detailClickMutable
    val socialUrlEvent: LiveData<Event<String>> = socialUrlMutable

    init {
        fetchSuggestions()
    }

    private fun fetchSuggestions() {
        // Drops any earlier suggestion subscription so that only the latest one writes to
        // suggestionsMutable.
        searchDisposable.dispose()
        // Results are moved to the main thread because LiveData.setValue must be called there. An
        // error is logged and stored as Resource.error, and each emitted list is stored as
        // Resource.success.
        searchDisposable = timelineRepository.getSearchSuggestions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { e ->
                    Timber.e(e, "Error while fetching search suggestions")
                    suggestionsMutable.value = Resource.error(e)
                }, onNext = { body -> suggestionsMutable.value = Resource.success(body) })
    }

    /**
     * Each call builds a new KeyboardVisibilityLiveData for the given activity, and nothing is
     * cached in the ViewModel.
     */
    fun getActivityData(activity: Activity): LiveData<KeyboardState> = KeyboardVisibilityLiveData(activity)

    fun onItemClick(item: TimelineItem) {
        // Branches are tested top to bottom and the first matching type wins. Loading and hybrid
        // items are only logged, a social item emits its url only when the url is non-null, a
        // hybrid detail item goes to detailClickEvent, and any other item goes to itemClickEvent.
        when (item) {
            is LoadingItem -> Timber.d("MGPItem click ignored")
            is SocialItem -> item.social.url?.let { socialUrlMutable.value = Event(it) }
            is HybridItem -> Timber.d("HybridItem click ignored")
            is HybridDetailItem -> detailClickMutable.value = Event(item)
            else -> itemClickMutable.value = Event(item)
        }
    }

    /**
     * Retries loading more items
     */
    fun retryLoadMore() {
        // The value is null before the first search, so the call then does nothing; otherwise the
        // current resource's retryFailedAction runs.
        searchResultsSource.value?.retryFailedAction?.invoke()
    }

    /**
     * Tries to perform a refresh of data after initial loading attempt failed.
     */
    fun retryRefresh() {
        searchResultsSource.value?.retryFailedAction?.invoke()
    }

    /**
     * Loads the current search again from the start (pull to refresh).
     */
    fun refresh() {
        // Uses the refreshAction of the resource from the latest search; with no search yet,
        // nothing happens.
        searchResultsSource.value?.refreshAction?.invoke()
    }

    /**
     * Use the provided [query] to search
     */
    fun search(query: String) {
        showingSuggestionsMutable.value = false
        // Whitespace is trimmed before both logging and searching, so "  cats " is logged and
        // searched as "cats".
        val cleanQuery = query.trim()
        analyticsTracker.logEvent("search", bundleOf("query" to cleanQuery))
        // Assigning a new resource makes every switchMap output above drop the previous query's
        // streams and follow this one.
        searchResultsSource.value = timelineRepository.search(cleanQuery)
    }

    fun showSuggestions() {
        showingSuggestionsMutable.value = true
    }

    override fun onCleared() {
        searchDisposable.dispose()
        super.onCleared()
    }

    /**
     * Each mapper returns one LiveData field of the given PagedResource, which lets switchMap
     * re-point the public properties on every search.
     */
    object PagedListMapper : Function<PagedResource<TimelineItem>, LiveData<PagedList<TimelineItem>>> {
        override fun apply(input: PagedResource<TimelineItem>): LiveData<PagedList<TimelineItem>> {
            return input.pagedList
        }
    }

    object LoadMoreStateMapper : Function<PagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: PagedResource<TimelineItem>): LiveData<Resource<*>> {
            return input.loadMoreState
        }
    }

    object InitialLoadStateMapper : Function<PagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: PagedResource<TimelineItem>): LiveData<Resource<*>> {
            return input.initialLoadingState
        }
    }

    object RefreshStateMapper : Function<PagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: PagedResource<TimelineItem>): LiveData<Resource<*>> {
            return input.refreshState
        }
    }
}
