package nl.teltetro.ui.timeline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.di.Event
import app.util.distinctUntilChanged
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.app.R
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.HybridItem
import nl.teltetro.data.timeline.LoadingItem
import nl.teltetro.data.timeline.SocialItem
import nl.teltetro.data.timeline.Tag
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.TimelineRepository
import nl.teltetro.data.user.UserInfo
import nl.teltetro.data.user.UserStore
import nl.teltetro.ui.mgp.MgpPresenter
import nl.teltetro.ui.offer.OfferViewModel

/**
 * Behaviour depends on mode: MGP resume and pause, and starting offers, happen only in TIMELINE.
 */
class TimelineViewModel(
    mode: TimelineMode,
    timelineRepository: TimelineRepository,
    private val mgpDelegate: MgpPresenter, private val offerDelegate: OfferViewModel,
    userStore: UserStore
) : ViewModel(),
    MgpPresenter by mgpDelegate,
    OfferViewModel by offerDelegate {


    /** True if the currentmode is [TimelineMode.TIMELINE] */
    private val isTimeline = mode == TimelineMode.TIMELINE

    /** True as long as the current mode supports offers */
    private val shouldStartOffers = isTimeline

    val modeName = when (mode) {
        TimelineMode.TIMELINE -> "timeline"
        TimelineMode.VIDEOS -> "videos"
    }

    /** Disposables for [userStore] */
    private val disposables = CompositeDisposable()

    /** LiveData for the currently selected tag and its position */
    private val positionedTag = MutableLiveData(EMPTY)

    /**
     * For any change to positionedTag that their position changes
     * get new items
     * */
    private val items = positionedTag.distinctUntilChanged { old, new ->
        old?.position != new?.position
    }.map { it ?: EMPTY }.map { (category, position) ->
        val filter = if (category != null && position > 0) category.id else null
        // A null tag or position 0 loads the unfiltered timeline; any other position filters by
        // tag id. For example, tag id 7 at position 3 requests getTimeline(mode, 7), but at
        // position 0 it requests getTimeline(mode, null). Each emission is a new listing, and the
        // state LiveDatas switch to it.
        timelineRepository.getTimeline(mode, filter)
    }

    /** Refresh state for the current items. */
    val refreshState get() = items.switchMap { it.refreshState }

    /** Load-more state for the current items. */
    val pageState get() = items.switchMap { it.loadMoreState }

    /** Initial loading state for the current items. */
    val loadState get() = items.switchMap { it.initialLoadingState }

    /** LiveData for the paged items for the selected filters. */
    val timeline get() = items.switchMap { it.pagedList }

    /** Returns tags for the current list of items */
    val tags: LiveData<List<Tag>> = items.switchMap { it.tags }.distinctUntilChanged()

    /** The currently selected tag */
    val selectedTag get() = positionedTag.map { it.tag }.distinctUntilChanged()

    /**
     * True if the current tag was selected from the first position.
     * */
    val isAtTop get() = positionedTag.value?.position == 0


    // // //
    // Click events
    // // //

    /** MutableLiveData for clicks */
    private val _itemClicks = MutableLiveData<Event<TimelineItem>>()

    /** LiveData for clicks */
    val openItemEvent: LiveData<Event<TimelineItem>> = _itemClicks

    /** MutableLiveData for detail view clicks */
    private val _detailClicks = MutableLiveData<Event<HybridDetailItem>>()

    /** LiveData for all detail view clicks */
    val openHybridItemEvent: LiveData<Event<HybridDetailItem>> = _detailClicks


    // // //
    // Social
    // // //

    /** MutableLiveData for social links */
    private val _socialUrls = MutableLiveData<Event<String>>()

    /** LiveData for any [SocialLink.externalUrl] that is clicked in a [SocialItem]  */
    val openUrlEvent: LiveData<Event<String>> = _socialUrls


    // // //
    // User & Offers
    // // //

    /** MutableLiveData for the current user state */
    private val _userInfo = MutableLiveData<UserInfo>()

    /** LiveData for the current user state  */
    val userInfo: LiveData<UserInfo> = _userInfo

    /** Toolbar layout for the current mode */
    val toolbarLayout = when (mode) {
        TimelineMode.TIMELINE -> R.layout.toolbar_timeline
        TimelineMode.VIDEOS -> R.layout.toolbar_videos
    }

    init {
        // setValue must run on the main thread, hence observeOn; the subscription is disposed in
        // onCleared.
        disposables += userStore.observeUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { _userInfo.value = it.toNullable() }
        // Offers start only in TIMELINE mode.
        if (shouldStartOffers) offerDelegate.start()
    }

    fun retry() {
        // Does nothing while items has no value, which is the case until a LiveData derived from
        // it is observed.
        items.value?.retryAction?.invoke()
    }

    fun refreshLoad() {
        items.value?.refreshAction?.invoke()
    }


    // // //
    // UI
    // // //

    /** Select the first TAG */
    fun selectFirstTag() {
        // Both branches use position 0, so the unfiltered timeline is requested either way. If
        // tags has not loaded yet, EMPTY is set.
        val tag = tags.value?.firstOrNull()
        positionedTag.value = if (tag != null) PositionedTag(tag, 0) else EMPTY
    }

    /**
     * Updates [positionedTag].
     * Does nothing if the provided [tag] already matches the tag in [positionedTag].
     * */
    fun filterTimeline(tag: Tag, position: Int) {
        // Tags are compared by equality, so choosing the same tag again from another position
        // changes nothing.
        if (positionedTag.value?.tag == tag)
            return
        positionedTag.value = PositionedTag(tag, position)
    }

    /**
     * Posts the clicked item to the correct UI widget
     * */
    fun openDetail(item: TimelineItem?) { item ?: return
        // Clicks on LoadingItem and HybridItem never produce an event, and neither do SocialItem
        // clicks without an external URL.
        when (item) {
            is LoadingItem -> timber.log.Timber.d("MGPItem click ignored")
            is SocialItem -> {
                if (item.social.url != null) {
                    _socialUrls.value = Event(item.social.url)
                }
            }
            is HybridItem -> timber.log.Timber.d("HybridItem click ignored")
            is HybridDetailItem -> {
                _detailClicks.value = Event(item)
            }
            else -> _itemClicks.value = Event(item)
        }
    }

    /**
     * Disposes the user subscription and clears both delegates before the base class is cleared.
     */
    public override fun onCleared() {
        disposables.dispose()
        mgpDelegate.onCleared()
        offerDelegate.onCleared()
        super.onCleared()
    }

    /** MGP updates only run in [TimelineMode.TIMELINE]. */
    override fun refresh() {
        if (isTimeline) mgpDelegate.refresh()
    }

    /** MGP updates only run in [TimelineMode.TIMELINE]. */
    override fun stop() {
        if (isTimeline) mgpDelegate.stop()
    }

    override fun start() = refresh()

    private companion object {

        /**
         * Null tag at position 0: the unfiltered timeline, and the initial selection.
         */
        @Deprecated("Default value")
        val EMPTY = PositionedTag(null, 0)

    }
}
