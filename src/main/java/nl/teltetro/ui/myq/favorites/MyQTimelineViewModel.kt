/*
 * Backs a favorites timeline screen with two independent pieces of state. Favorite data combines
 * the user info stream with the favorite count and is exposed through favoriteState, keeping the
 * last data across loading and error. The timeline is a PagedResource obtained from the
 * repository; four getters switchMap onto its LiveData, and retry and retryLoadMore invoke the
 * actions it carries. Later count changes call retry so the timeline reloads, item clicks are
 * routed by type into one-shot Event LiveData, and every Rx subscription is disposed in onCleared.
 */
package nl.teltetro.ui.myq.favorites

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import app.di.Event
import app.di.PagedResource
import app.di.Resource
import app.di.Status
import com.gojuno.koptional.Optional
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.HybridItem
import nl.teltetro.data.timeline.LoadingItem
import nl.teltetro.data.timeline.SocialItem
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.user.UserInfo
import nl.teltetro.data.user.UserStore
import nl.teltetro.ui.myq.MyQViewModel
import timber.log.Timber

class MyQTimelineViewModel(
    private val userStore: UserStore,
    private val favoriteRepo: FavoritesRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val timelineSource: MutableLiveData<Resource<List<TimelineItem>>> = MutableLiveData()

    private val mutableFavoriteState: MutableLiveData<Resource<MyQViewModel.MyQFavoriteItemsData>> = MutableLiveData()
    val favoriteState: LiveData<Resource<MyQViewModel.MyQFavoriteItemsData>> = mutableFavoriteState

    private fun subscribeFavorites() {
        // Loading keeps the previous data so observers can keep showing it; setValue here requires
        // that the ViewModel is built on the main thread.
        mutableFavoriteState.value = Resource.loading(mutableFavoriteState.value?.data)
        val userInfoFlow = userStore.observeUserInfo()
            .subscribeOn(Schedulers.io())
            .toFlowable(BackpressureStrategy.LATEST)
        // Feeds combineLatest below; a second, separate subscription to the count drives reloads.
        val favoriteCountFlow = favoriteRepo.getFavoriteCount()
            .subscribeOn(Schedulers.io())
        // Reload the timeline whenever the favorite count changes after the first emission
        val counterDisposable = favoriteRepo.getFavoriteCount()
            .subscribeOn(Schedulers.io())
            .skip(1)
            .distinctUntilChanged()
            .subscribe({
                // Runs on the io scheduler, since there is no observeOn, and does nothing while
                // timelineItems has no value.
                retry()
            }, {
                Timber.e(it)
            })
        disposables.add(counterDisposable)

        // Emits only once both sources have emitted, then on each new value from either; equal
        // results, as judged by MyQFavoriteItemsData's equals, are dropped.
        val combinedFlow = Flowable
            .combineLatest<Optional<UserInfo>, Int, MyQViewModel.MyQFavoriteItemsData>(
                userInfoFlow,
                favoriteCountFlow,
                FavoriteStateCombiner()
            )
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mutableFavoriteState.value = Resource.success(it)
            }, {
                // An error ends the stream, and subscribeFavorites is only called from init, so
                // favoriteState stays in error for the rest of this ViewModel's life.
                mutableFavoriteState.value = Resource.errorWithData(it, mutableFavoriteState.value?.data)
            })
        disposables.add(combinedFlow)
    }

    /**
     * The Resource value is ignored and only acts as a trigger; since timelineSource is only
     * written in init, the repository is asked for a PagedResource once, and only after something
     * observes this mapping.
     */
    private val timelineItems: LiveData<PagedResource<TimelineItem>> = Transformations.map(timelineSource) {
        favoriteRepo.getPagedFavorites()
    }

    private val mutableItemClicks = MutableLiveData<Event<TimelineItem>>()
    val itemClicks: LiveData<Event<TimelineItem>> = mutableItemClicks

    private val mutableHybridDetailClicks = MutableLiveData<Event<HybridDetailItem>>()
    val hybridDetailClicks: LiveData<Event<HybridDetailItem>> = mutableHybridDetailClicks

    private val mutableShareLinkClicks = MutableLiveData<Event<String>>()
    val shareLinkClicks: LiveData<Event<String>> = mutableShareLinkClicks

    init {
        subscribeFavorites()
        // Posted rather than set, so the trigger reaches timelineItems on the main thread after
        // construction.
        timelineSource.postValue(Resource(Status.LOADING))
    }

    /**
     * Each read of these getters builds a new switchMap LiveData, so a caller should read once and
     * keep observing that instance.
     */
    val refreshState: LiveData<Resource<*>>
        get() = Transformations.switchMap(timelineItems,
            RefreshStateMapper()
        )
    val pagedList: LiveData<PagedList<TimelineItem>>
        get() = Transformations.switchMap(timelineItems,
            PagedListMapper()
        )
    val loadMoreState: LiveData<Resource<*>>
        get() = Transformations.switchMap(timelineItems,
            LoadMoreStateMapper()
        )
    val initialLoadingState: LiveData<Resource<*>>
        get() = Transformations.switchMap(timelineItems,
            InitialLoadingStateMapper()
        )

    /**
     * Social items emit their url only when it is non-null; loading and hybrid items are only
     * logged.
     */
    fun onItemClicked(item: TimelineItem) {
        when (item) {
            is LoadingItem -> Timber.d("MGPItem click ignored")
            is SocialItem -> item.social.url
                ?.let { mutableShareLinkClicks.value = Event(it) }
            is HybridItem -> Timber.d("HybridItem click ignored")
            is HybridDetailItem -> mutableHybridDetailClicks.value = Event(item)
            else -> mutableItemClicks.value = Event(item)
        }
    }

    /**
     * Reads the current PagedResource, which stays null until one of the getters above is
     * observed, so an earlier call has no effect.
     */
    fun retry() {
        timelineItems.value?.retryFailedAction?.invoke()
    }

    fun retryLoadMore() {
        timelineItems.value?.refreshAction?.invoke()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Each mapper pulls one LiveData out of the PagedResource, letting switchMap follow whichever
     * PagedResource is current.
     */
    private class PagedListMapper : Function<PagedResource<TimelineItem>, LiveData<PagedList<TimelineItem>>> {
        override fun apply(input: PagedResource<TimelineItem>) = input.pagedList
    }

    private class LoadMoreStateMapper : Function<PagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: PagedResource<TimelineItem>) = input.loadMoreState
    }

    private class InitialLoadingStateMapper : Function<PagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: PagedResource<TimelineItem>) = input.initialLoadingState
    }

    private class RefreshStateMapper : Function<PagedResource<TimelineItem>, LiveData<Resource<*>>> {
        override fun apply(input: PagedResource<TimelineItem>) = input.refreshState
    }

    /**
     * An empty Optional becomes a null user in the combined data, while the count is passed
     * through as emitted.
     */
    private class FavoriteStateCombiner : BiFunction<Optional<UserInfo>, Int, MyQViewModel.MyQFavoriteItemsData> {
        override fun apply(userInfo: Optional<UserInfo>, count: Int): MyQViewModel.MyQFavoriteItemsData =
            MyQViewModel.MyQFavoriteItemsData(userInfo.toNullable(), count)
    }
}
