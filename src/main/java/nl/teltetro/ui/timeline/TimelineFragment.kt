/*
 * Shows a paged timeline list under a toolbar, with an optional horizontal tag filter strip above
 * it, driven by a per-fragment TimelineViewModel and a PlayerViewModel shared with the activity.
 * onViewCreated registers the LiveData observers and then wires the views. The observers push list
 * pages, the MGP block, the offer and footer state into TimelineAdapter, and switch visibility
 * between the loader, error layout and swipe-refresh list. Adapter callbacks send clicks back to
 * the timeline view model, to the player view model or to the host MainActivity. The
 * pendingScrollToTop flag is shared between refreshTimeline and the timeline observer, so a
 * requested scroll to the top waits until the next list is submitted.
 */
package nl.teltetro.ui.timeline

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.Status
import app.di.TabType
import app.util.openWebUrl
import app.util.resolveThemeAttribute
import app.util.setToolbarLayout
import app.util.showErrorDialog
import app.util.showNotLoggedInDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.Side
import kotlinx.android.synthetic.main.fragment_timeline.*
import kotlinx.android.synthetic.main.fragment_timeline.view.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.BaseMiniPlayerFragment.MiniPlayerState
import nl.teltetro.ui.base.CloseEvent
import nl.teltetro.ui.base.HybridEvent
import nl.teltetro.ui.base.NavigateEvent
import nl.teltetro.ui.base.OpenEvent
import nl.teltetro.ui.base.PlayAudio
import nl.teltetro.ui.base.QLoader
import nl.teltetro.ui.base.ReloadEvent
import nl.teltetro.ui.base.Resettable
import nl.teltetro.ui.base.RetryEvent
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.main.PlayerViewModel
import nl.teltetro.ui.mgp.MgpHolder as MgpClickEvent
import nl.teltetro.ui.mgp.MgpView
import nl.teltetro.ui.mgp.StartRadioClickEvent
import nl.teltetro.ui.mgp.VoteClickEvent
import nl.teltetro.ui.offer.OfferView
import nl.teltetro.ui.player.ChannelSnapHelper
import nl.teltetro.ui.poll.PollView
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.getScopeId
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import timber.log.Timber

class TimelineFragment : BaseMiniPlayerFragment(), Resettable {

    companion object {
        /**
         * The mode is stored under "extra_mode", and the viewModel factory below reads that same
         * key with getParcelable, so the two keys must stay identical.
         */
        fun newInstance(mode: TimelineMode) = TimelineFragment().apply { arguments = bundleOf("extra_mode" to mode) }
    }

    /**
     * Set when a scroll to the top cannot happen yet. The timeline observer clears it after it
     * scrolls following the next submitted list.
     */
    private var pendingScrollToTop = false
    private val barMode = MiniPlayerState.SHOW_EXPANDED

    /**
     * Always SHOW_EXPANDED, because barMode never changes.
     */
    override val miniPlayerState: MiniPlayerState get() = barMode
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    override val defaultStatusBarColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.statusBarGrey) }
    /**
     * The mode from the arguments is passed to the view model as its constructor parameter.
     * requireArguments throws if the fragment was built without newInstance.
     */
    private val timelineViewModel: TimelineViewModel by viewModel {
        parametersOf(requireArguments().getParcelable<TimelineMode>("extra_mode"))
    }
    /**
     * Scoped to the activity, so playback state is shared with the other fragments of the same
     * activity.
     */
    private val mainViewModel: PlayerViewModel by sharedViewModel()

    private val analyticsTracker: AnalyticsTracker by inject()

    // The pool lives in the activity's scope so it is shared with the other tabs
    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy(LazyThreadSafetyMode.NONE) {
        // Reuses the activity's scope if it already exists, otherwise creates it under the
        // ComponentActivity type qualifier. The pool is then resolved with the TabType.Timeline
        // name.
        val koin = getKoin()
        val scopeId = requireActivity().getScopeId()
        val scope = koin.getScopeOrNull(scopeId)
                ?: koin.createScope(scopeId, TypeQualifier(ComponentActivity::class))
        scope.get<RecyclerView.RecycledViewPool>(named(TabType.Timeline))
    }
    /**
     * Each tag tap is passed straight to filterTimeline on the view model.
     */
    private val filterAdapter: TagAdapter by lazy(LazyThreadSafetyMode.NONE) { TagAdapter(timelineViewModel::filterTimeline) }
    /**
     * A factory rather than a single instance, because submitData replaces the adapter with a
     * fresh one. Every copy gets the same set of callbacks.
     */
    private fun createTimelineAdapter() =
            TimelineAdapter(
                    timelineViewModel::openDetail,
                    { requireActivity().showNotLoggedInDialog() },
                    timelineViewModel::retry,
                    this::handleHybridEvent,
                    this::handleMgpEvent,
                    timelineViewModel::subscribe,
                    this::openWebUrl)
    /**
     * Snaps the filter strip and also supplies the offsets that scrollFilterTo scrolls by.
     */
    private val playerPanel: ChannelSnapHelper by lazy(LazyThreadSafetyMode.NONE) { ChannelSnapHelper() }

    /**
     * CloseEvent and RetryEvent pause and restore audio around video playback. ReloadEvent only
     * shows the not-logged-in dialog. Unlisted events are just logged.
     */
    private fun handleHybridEvent(event: HybridEvent) {
        when (event) {
            CloseEvent -> mainViewModel.pauseAudioForVideo()
            RetryEvent -> mainViewModel.restoreAudio()
            is NavigateEvent -> handleNavigationEvent(event)
            is ReloadEvent -> { activity?.showNotLoggedInDialog() }
            is PlayAudio -> mainViewModel.loadChannel(event.stationId)
            is OpenEvent -> mainViewModel.pausePlayback()
            else -> Timber.d("TimelineFragment not interested in $event")
        }
    }

    private fun handleNavigationEvent(event: NavigateEvent) {
        // In-app URLs go through MainActivity; if the host is another activity, nothing happens.
        if (event.inApp) {
            (activity as? MainActivity)?.openUrl(event.url)
        } else {
            // Failures from opening an external URL are caught and logged, so a bad link does not
            // take down the fragment.
            try {
                openWebUrl(event.url)
            } catch (e: Exception) {
                Timber.e(e, "Something went wrong while trying to handle ${event.url}: ${e.message}")
            }
        }
    }

    private fun handleMgpEvent(event: MgpClickEvent) {
        // Votes go to the timeline view model and radio starts go to the player view model. Any
        // other event type falls through and is ignored.
        when (event) {
            is VoteClickEvent -> timelineViewModel.vote(event.id)
            is StartRadioClickEvent -> mainViewModel.loadChannel(event.stationId)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The cast assumes the LinearLayoutManager that setupViews installs.
            val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // Any downward scroll collapses the mini player, but scrolling up expands it only when
            // item 0 is the first visible item. For example, dy = -40 with item 5 at the top
            // changes nothing.
            if (dy > 0) {
                collapseMiniPlayer()
            } else if (firstVisibleItemPosition == 0) {
                expandMiniPlayer()
            }
        }
    }

    private fun setupViews() {
        timelineRecycler.setHasFixedSize(true)
        timelineRecycler.layoutManager = LinearLayoutManager(requireContext())
        // The adapter must be set before the observers first deliver, because they cast
        // timelineRecycler.adapter to TimelineAdapter.
        timelineRecycler.adapter = createTimelineAdapter()
        timelineRecycler.setRecycledViewPool(recycledViewPool)

        // If the drawable cannot be loaded, no divider decoration is added at all.
        AppCompatResources.getDrawable(requireContext(), R.drawable.timeline_divider)?.let { drawable ->
            // Offers, MGP and polls are drawn without a divider
            timelineRecycler.addItemDecoration(object : DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL) {
                // For these views outRect is left untouched, so no divider space is reserved below
                // them.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    when (view) {
                        is OfferView, is MgpView, is PollView -> {}
                        else -> super.getItemOffsets(outRect, view, parent, state)
                    }
                }
            }.also { it.setDrawable(drawable) })
        }
        timelineRecycler.addOnScrollListener(scrollListener)

        // The same margin is applied above and below, and the loader becomes the swipe-refresh
        // indicator.
        val loader = QLoader(requireContext()).apply {
            setPadding(0, resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin), 0, resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin))
        }
        swipeRefreshLayout.setRefreshView(loader, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_height)))
        // Pull-to-refresh calls refreshLoad, while the error layout's retry button calls retry.
        swipeRefreshLayout.setOnRefreshListener { timelineViewModel.refreshLoad() }
        errorLayout.onRetry = { timelineViewModel.retry() }

        // Both menu items may be absent, and their clicks only act when the host is MainActivity.
        timelineToolbar.profileMenuItem?.setOnClickListener {
            (activity as? MainActivity)?.openMyQHome()
        }
        timelineToolbar.playlistsMenuItem?.setOnClickListener {
            (activity as? MainActivity)?.openMyQPlaylists()
        }

        filterRecycler.setHasFixedSize(true)
        filterRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        filterRecycler.adapter = filterAdapter
        // Attaches the snap behaviour to the horizontal filter strip.
        playerPanel.attachToRecyclerView(filterRecycler)
    }

    private fun observeViewModel() {
        // The list is submitted first, and a pending scroll to the top then applies to the new
        // data before the flag is cleared.
        timelineViewModel.timeline.observe(viewLifecycleOwner, Observer { data ->
            submitData(data)
            if (pendingScrollToTop) {
                timelineRecycler.scrollToPosition(0)
                pendingScrollToTop = false
            }
        })
        // Only content returned by getContentIfNotHandled opens an item; a null result does
        // nothing.
        timelineViewModel.openItemEvent.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { (activity as? MainActivity)?.openTimelineItem(it) }
        })
        timelineViewModel.openHybridItemEvent.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { (activity as? MainActivity)?.openTimelineItem(it) }
        })
        timelineViewModel.openUrlEvent.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let(this::openWebUrl)
        })
        // A refresh error only stops the spinner and hides the loader. Unlike loadState, it does
        // not show the error layout, so the current list stays visible.
        timelineViewModel.refreshState.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                Status.ERROR -> {
                    loader.visibility = View.GONE
                    swipeRefreshLayout.setRefreshing(false)
                }
                Status.LOADING -> swipeRefreshLayout.setRefreshing(true)
                Status.SUCCESS -> {
                    errorLayout.visibility = View.GONE
                    loader.visibility = View.GONE
                    swipeRefreshLayout.visibility = View.VISIBLE
                    swipeRefreshLayout.setRefreshing(false)
                }
                else -> {
                }
            }
        })
        // A full load swaps the list for the loader. An error shows the error layout with the
        // exception but leaves the list's visibility unchanged.
        timelineViewModel.loadState.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    errorLayout.visibility = View.GONE
                    loader.visibility = View.GONE
                    swipeRefreshLayout.visibility = View.VISIBLE
                    swipeRefreshLayout.setRefreshing(false)
                }
                Status.LOADING -> {
                    errorLayout.visibility = View.GONE
                    swipeRefreshLayout.visibility = View.GONE
                    loader.visibility = View.VISIBLE
                }
                Status.ERROR -> {
                    errorLayout.setException(result.error)
                    errorLayout.visibility = View.VISIBLE
                    loader.visibility = View.GONE
                    swipeRefreshLayout.setRefreshing(false)
                }
                else -> {
                }
            }
        })

        timelineViewModel.pageState.observe(viewLifecycleOwner, Observer { state ->
            (timelineRecycler.adapter as TimelineAdapter).apply {
                when (state.status) {
                    Status.LOADING -> setState(TimelineAdapter.FooterState.LOADING)
                    Status.ERROR -> setState(TimelineAdapter.FooterState.ERROR)
                    else -> setState(TimelineAdapter.FooterState.NONE)
                }
            }
        })

        // The MGP block is set only on SUCCESS with non-null data. Errors are logged and reported
        // to Crashlytics without any UI change.
        timelineViewModel.getMgpLiveData().observe(viewLifecycleOwner, Observer { result ->
            val adapter = timelineRecycler.adapter as TimelineAdapter
            when (result.status) {
                Status.SUCCESS -> {
                    result.data?.let { adapter.setMgp(it) }
                }
                Status.ERROR -> {
                    Timber.d(result.error)
                    result.error?.let { FirebaseCrashlytics.getInstance().recordException(it) }
                }
                else -> {
                }
            }
        })

        timelineViewModel.offer.observe(viewLifecycleOwner, Observer { offer ->
            (timelineRecycler.adapter as TimelineAdapter).setOffer(offer)
        })

        // Every error is shown with the same subscription_error text, whatever its cause.
        timelineViewModel.errors.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { error ->
                requireActivity().showErrorDialog(getString(R.string.subscription_error))
                FirebaseCrashlytics.getInstance().recordException(error)
            }
        })

        timelineViewModel.userInfo.observe(viewLifecycleOwner, Observer { user ->
            val size = resolveThemeAttribute(requireActivity(), android.R.attr.actionBarSize)
            timelineToolbar.profileMenuItem?.let {
                Picasso.get()
                        .load(user?.thumbnailUrl)
                        .placeholder(R.drawable.icon_avatar)
                        .error(R.drawable.icon_avatar)
                        .resize(size, size)
                        .centerCrop()
                        .into(it)
            }
        })
        timelineViewModel.tags.observe(viewLifecycleOwner, Observer { tags ->
            filterAdapter.setTags(tags)
            // An empty tag list hides the strip and its divider. When tags exist but the adapter
            // has no selection, the view model is asked to pick the first one.
            val hasFilter = tags.isNotEmpty()
            filterRecycler.visibility = if (hasFilter) View.VISIBLE else View.GONE
            filterDivider.visibility = if (hasFilter) View.VISIBLE else View.GONE
            if (hasFilter && filterAdapter.selectedFilterId == null) {
                timelineViewModel.selectFirstTag()
            }
        })

        timelineViewModel.selectedTag.observe(viewLifecycleOwner, Observer { tag ->
            tag?.let {
                // Analytics logs a selection only when it differs from the adapter's current one,
                // so the same tag emitted again is not logged twice.
                if (it.id != filterAdapter.selectedFilterId) {
                    analyticsTracker.logFilterSelection(it.id, it.name)
                }
                filterAdapter.selectedFilterId = it.id
                scrollFilterTo(it.id)
            }
        })
    }

    /**
     * A negative index from indexOfTag with no view does nothing. When findViewByPosition returns
     * no view but the index is valid, scrollToPosition is used instead of snap offsets.
     */
    private fun scrollFilterTo(filterId: Int) {
        val layoutManager = filterRecycler.layoutManager as RecyclerView.LayoutManager
        val index = filterAdapter.indexOfTag(filterId)
        val view = layoutManager.findViewByPosition(index)
        // The view is off screen but the index is valid, so the strip jumps to the item without
        // animating.
        if (view == null && index >= 0) {
            filterRecycler.scrollToPosition(index)
        } else if (view != null) {
            // True only for index 1 or higher and below itemCount. Index 0 always gives false.
            val isLeft = 1 <= index && layoutManager.itemCount > index
            // The offsets are read as an x,y pair and passed straight to smoothScrollBy.
            val offsets = playerPanel.calculateSnapOffsets(layoutManager, view, isLeft)
            // A zero offset pair means the item is already snapped, so no scroll starts.
            if (offsets[0] != 0 || offsets[1] != 0) {
                filterRecycler.smoothScrollBy(offsets[0], offsets[1])
            }
        }
    }

    /**
     * An adapter whose currentList is non-null is swapped for a newly created one before
     * submitList receives the data. Casts elsewhere then pick up the replacement, because they read
     * timelineRecycler.adapter each time.
     */
    private fun submitData(data: PagedList<TimelineItem>) {
        var adapter = timelineRecycler.adapter as TimelineAdapter
        // The first list goes into the adapter set in setupViews; every later list gets a new
        // adapter.
        if (adapter.currentList != null) {
            adapter = createTimelineAdapter()
            timelineRecycler.setAdapter(adapter)
            // A new adapter has no offer, MGP or footer state, so these are copied from the
            // current LiveData values.
            restoreAdapterState(adapter)
        }
        adapter.submitList(data)
    }

    private fun restoreAdapterState(adapter: TimelineAdapter) {
        timelineViewModel.offer.value?.let { adapter.setOffer(it) }
        // Only a successful MGP result with data is restored, matching the observer's rule.
        timelineViewModel.getMgpLiveData().value?.takeIf { it.status == Status.SUCCESS }?.data?.let { adapter.setMgp(it) }
        timelineViewModel.pageState.value?.let { state ->
            adapter.setState(when (state.status) {
                Status.LOADING -> TimelineAdapter.FooterState.LOADING
                Status.ERROR -> TimelineAdapter.FooterState.ERROR
                else -> TimelineAdapter.FooterState.NONE
            })
        }
    }

    override fun onPause() {
        // The view model is stopped on every pause and refreshed on every resume.
        timelineViewModel.stop()
        super.onPause()
    }

    override fun onResume() {
        timelineViewModel.refresh()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // System window insets are added as padding on all four sides of the root view.
        val windowInsets = Insetter.builder().applySystemWindowInsetsToPadding(Side.ALL)
        windowInsets.applyToView(root)
        timelineToolbar.setToolbarLayout(timelineViewModel.toolbarLayout, true)

        // Observers are registered before setupViews, but LiveData bound to viewLifecycleOwner
        // delivers nothing until the view is STARTED, so the adapter already exists by then.
        observeViewModel()
        setupViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The screen is logged each time the view is created, named after the mode.
        analyticsTracker.logScreen(timelineViewModel.modeName)
        return inflater.inflate(R.layout.fragment_timeline, container, false)
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the listener and layout managers are detached
        // here.
        timelineRecycler.removeOnScrollListener(scrollListener)
        timelineRecycler.layoutManager = null
        filterRecycler.layoutManager = null
        super.onDestroyView()
    }

    fun refreshTimeline() {
        // Already at the top: the scroll happens now if started, otherwise it waits for the next
        // list. Not at the top: the first tag is selected, and the scroll waits for the list that
        // this selection produces.
        if (timelineViewModel.isAtTop) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                timelineRecycler.scrollToPosition(0)
            } else {
                pendingScrollToTop = true
            }
        } else {
            pendingScrollToTop = true
            timelineViewModel.selectFirstTag()
        }
    }

    override fun reset() {
        // Does nothing while the view is gone. The scroll is posted to the next frame and runs
        // only if the fragment is at least STARTED by then.
        timelineRecycler?.let { recycler ->
            val fragmentLifecycle = lifecycle
            recycler.post {
                if (fragmentLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    timelineRecycler.scrollToPosition(0)
                }
            }
        }
    }
}
