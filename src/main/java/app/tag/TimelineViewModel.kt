/*
 * Backs a timeline filtered by tag. setFilter stores a Tag, and each new tag makes itemsSource ask
 * the repository for a fresh TIMELINE-mode paged resource for that tag's id. The paged list and
 * load-state getters switchMap onto whichever resource is current, and the retry methods call that
 * resource's actions. Item clicks are routed by type into one-shot Event LiveData.
 */
package app.tag

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import app.di.Event
import app.di.Resource
import io.reactivex.disposables.CompositeDisposable
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.HybridItem
import nl.teltetro.data.timeline.LoadingItem
import nl.teltetro.data.timeline.SocialItem
import nl.teltetro.data.timeline.Tag
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.TimelinePagedResource
import nl.teltetro.data.timeline.TimelineRepository
import nl.teltetro.ui.timeline.TimelineMode
import timber.log.Timber

class TimelineViewModel(
        private val timelineRepository: TimelineRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val filterLiveData = MutableLiveData<Tag>()

    /**
     * Transformations.map runs only while itemsSource has an active observer, here through the
     * switchMap getters. Until something observes one of them, no timeline is requested and
     * itemsSource.value stays null.
     */
    private val itemsSource = Transformations.map(filterLiveData) {
        timelineRepository.getTimeline(TimelineMode.TIMELINE, it.id)
    }
    private val itemClickMutable = MutableLiveData<Event<TimelineItem>>()
    private val detailClickMutable = MutableLiveData<Event<HybridDetailItem>>()
    private val socialUrlMutable = MutableLiveData<Event<String>>()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    val socialUrlEvent: LiveData<Event<String>> get() = socialUrlMutable

    val detailClickEvent: LiveData<Event<HybridDetailItem>> get() = detailClickMutable

    /**
     * Multicast-event triggered when a [TimelineItem] is clicked
     *
     * Subscribe to this event to run actions when the user clicks an item
     */
    val itemClickEvent: LiveData<Event<TimelineItem>> get() = itemClickMutable

    /**
     * The current tag-filter
     */
    val filter: LiveData<Tag> get() = filterLiveData

    /**
     * Set the tag-filter to show items for
     */
    fun setFilter(filter: Tag) {
        // A tag equal by == is ignored, so selecting the current filter again does not request a
        // new timeline.
        if (filterLiveData.value == filter) return

        filterLiveData.value = filter
    }

    /**
     * Returns state for loading addition items (nextPage of data)
     */
    val loadMoreState: LiveData<Resource<*>>
        get() = Transformations.switchMap(itemsSource, LoadMoreStateMapper)

    /**
     * Returns loading-state for initially load of data
     */
    val initialLoadingState: LiveData<Resource<*>>
        get() = Transformations.switchMap(itemsSource, InitialLoadingStateMapper)

    /**
     * Returns state for refreshing data
     */
    val refreshState: LiveData<Resource<*>>
        get() = Transformations.switchMap(itemsSource, RefreshStateMapper)

    /**
     * Returns paged list of timeline-items
     */
    val pagedList: LiveData<PagedList<TimelineItem>>
        get() = Transformations.switchMap(itemsSource, PagedListMapper)

    fun onItemClick(item: TimelineItem) {
        // The first matching type wins. Loading and hybrid items are only logged, a social item
        // emits only a non-null url, a hybrid detail item goes to detailClickEvent, and any other
        // item goes to itemClickEvent.
        when (item) {
            is LoadingItem -> Timber.d("MGPItem click ignored")
            is SocialItem -> item.social.url?.let { socialUrlMutable.value = Event(it) }
            is HybridItem -> Timber.d("HybridItem click ignored")
            is HybridDetailItem -> detailClickMutable.value = Event(item)
            else -> itemClickMutable.value = Event(item)
        }
    }

    /**
     * Tries to perform a refresh of data after initial loading attempt failed.
     */
    fun retryInitialLoad() {
        // Retrying the initial load reruns the current resource's refreshAction. With no filter
        // set or nothing observing, itemsSource.value is null and the call does nothing.
        itemsSource.value?.refreshAction?.invoke()
    }

    /**
     * Retries loading more items
     */
    fun retryLoadMore() {
        // Uses the resource's retryAction rather than refreshAction, and a null itemsSource value
        // makes it a no-op.
        itemsSource.value?.retryAction?.invoke()
    }

    /**
     * These mappers feed the state and list getters above. Because each getter calls switchMap
     * anew, every read of loadMoreState, initialLoadingState, refreshState or pagedList returns a
     * separate LiveData, so a caller should keep and observe one instance.
     */
    private object LoadMoreStateMapper : Function<TimelinePagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: TimelinePagedResource<TimelineItem>): LiveData<Resource<*>> {
            return input.loadMoreState
        }
    }

    private object InitialLoadingStateMapper : Function<TimelinePagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: TimelinePagedResource<TimelineItem>): LiveData<Resource<*>> {
            return input.initialLoadingState
        }
    }

    private object RefreshStateMapper : Function<TimelinePagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: TimelinePagedResource<TimelineItem>): LiveData<Resource<*>> {
            return input.refreshState
        }
    }

    private object PagedListMapper : Function<TimelinePagedResource<TimelineItem>, LiveData<PagedList<TimelineItem>>> {
        override fun apply(input: TimelinePagedResource<TimelineItem>): LiveData<PagedList<TimelineItem>> {
            return input.pagedList
        }
    }
}
