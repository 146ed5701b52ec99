/*
 * Shows the timeline filtered by one Tag passed in the fragment arguments, with TimelineViewModel
 * doing the paging and raising the events. onCreateView applies the tag to the view model and logs
 * the selection before the layout exists. onViewCreated then wires the list, the pull-to-refresh
 * header and the retry and back buttons, and starts observing. Three load states drive the same
 * three views (loader, error layout and refresh layout), so each status branch sets their
 * visibility explicitly. Click events are acted on only when there is content to take and are
 * handed to MainActivity when it is the host.
 */
package app.tag

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.Event
import app.di.Resource
import app.di.Status
import app.di.TabType
import app.util.openWebUrl
import com.dinuscxj.refresh.RecyclerRefreshLayout
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.Tag
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.BaseMiniPlayerFragment.MiniPlayerState
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QLoader
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.mgp.MgpView
import nl.teltetro.ui.offer.OfferView
import nl.teltetro.ui.poll.PollView
import nl.teltetro.ui.timeline.TimelineAdapter
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.getScopeId
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named

class TagFragment : BaseMiniPlayerFragment() {

    /**
     * The mini player is always shown collapsed on this screen.
     */
    override val miniPlayerState: MiniPlayerState get() = collapMode

    private val collapMode: MiniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    private val viewModel by viewModel<TimelineViewModel>()

    private val analytics by lazy { get<AnalyticsTracker>() }
    /**
     * Qualifier that selects the timeline pool from the activity scope.
     */
    private val timelineQualifier = named(TabType.Timeline)

    // The pool lives in the hosting activity's scope so it is shared with other timelines
    private val recyclerPool: RecyclerView.RecycledViewPool by lazy(LazyThreadSafetyMode.NONE) {
        // Initialised without locking, so it must first be read on the main thread, and only while
        // attached, because requireActivity throws otherwise.
        val koin = getKoin()
        val scopeId = requireActivity().getScopeId()
        // Reuses the activity's scope when one exists and creates it otherwise, so every fragment
        // of the same activity resolves the same pool.
        val scope = koin.getScopeOrNull(scopeId) ?: koin.createScope(scopeId, TypeQualifier(ComponentActivity::class))
        scope.get<RecyclerView.RecycledViewPool>(timelineQualifier)
    }

    /**
     * Without a Tag in the arguments the chain yields null and the elvis throws, so the fragment
     * must be built with newInstance. The filter is set and the selection is logged on every view
     * creation, including a return from the back stack.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = arguments?.getParcelable<Tag>(PARAM_TAG)?.let { tag ->
        viewModel.setFilter(tag)
        analytics.logFilterSelection(tag.id, tag.name)
        inflater.inflate(R.layout.fragment_tag, container, false)
    }
            ?: throw IllegalArgumentException("Trying to open TagFragment without a Tag. Rely in newInstance(..) instead.")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()

        // Looked up through requireView, which at this point is the view just passed in.
        requireView().findViewById<RecyclerView>(R.id.tagsRecycler).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = timelineAdapter
            // The shared pool lets view holders recycled by other timelines be reused here without
            // inflating them again.
            setRecycledViewPool(recyclerPool)
            // The divider is added only if the drawable resolves, and then through the decoration
            // that skips special rows.
            AppCompatResources.getDrawable(requireContext(), R.drawable.timeline_divider)?.let { drawable ->
                addItemDecoration(OfferAwareDividerDecoration(requireContext(), DividerItemDecoration.VERTICAL, this@TagFragment).apply {
                    setDrawable(drawable)
                })
            }
        }

        val refreshView = QLoader(requireContext())
        val height = resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_height)
        val refreshViewParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        // Equal top and bottom padding centres the loader inside the fixed header height.
        refreshView.setPadding(0, resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin), 0,
                               resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin))

        requireView().findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setRefreshView(refreshView, refreshViewParams)
            setOnRefreshListener(object : RecyclerRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh restarts the first page load, while the error layout's retry
                    // below only repeats the failed next page.
                    viewModel.retryInitialLoad()
                }
            })
        }

        requireView().findViewById<QErrorLayout>(R.id.errorLayout).onRetry = { viewModel.retryLoadMore() }

        requireView().findViewById<ImageButton>(R.id.backButton).setOnClickListener { activity?.onBackPressed() }
    }

    private fun observeViewModel() {
        with(viewModel) {
            // Each new paged list goes straight to the adapter's submitList.
            pagedList.observe(viewLifecycleOwner, Observer(timelineAdapter::submitList))

            itemClickEvent.observe(viewLifecycleOwner, Observer<Event<TimelineItem>> {
                // Opens the item only when getContentIfNotHandled yields content; the safe cast
                // makes this do nothing under any other host activity.
                it.getContentIfNotHandled()?.let {
                    (activity as? MainActivity)?.openTimelineItem(it)
                }
            })

            detailClickEvent.observe(viewLifecycleOwner, Observer<Event<HybridDetailItem>> {
                it.getContentIfNotHandled()?.let {
                    (activity as? MainActivity)?.openTimelineItem(it)
                }
            })

            // URLs from social links open outside the list through openWebUrl.
            socialUrlEvent.observe(viewLifecycleOwner, Observer<Event<String>> {
                it.getContentIfNotHandled()?.let { openWebUrl(it) }
            })

            // Refresh state only drives the spinner and, on success, reveals the list. A refresh
            // error hides the loader and stops the spinner but leaves the error layout as it was.
            refreshState.observe(viewLifecycleOwner, Observer<Resource<*>> {
                when (it.status) {
                    Status.ERROR -> {
                        requireView().findViewById<QLoader>(R.id.loader).visibility = View.GONE
                        requireView().findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    }
                    Status.LOADING -> requireView().findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
                    Status.SUCCESS -> {
                        requireView().findViewById<QErrorLayout>(R.id.errorLayout).visibility = View.GONE
                        requireView().findViewById<QLoader>(R.id.loader).visibility = View.GONE
                        requireView().findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    }
                }
            })

            // The initial load swaps the whole content. Loading shows only the loader, error shows
            // the error layout over the old content, and success shows only the list.
            initialLoadingState.observe(viewLifecycleOwner, Observer<Resource<*>> {
                when (it.status) {
                    Status.SUCCESS -> requireView().apply {
                        findViewById<QErrorLayout>(R.id.errorLayout).visibility = View.GONE
                        findViewById<QLoader>(R.id.loader).visibility = View.GONE
                        findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.VISIBLE
                        findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    }
                    Status.LOADING -> requireView().apply {
                        findViewById<QErrorLayout>(R.id.errorLayout).visibility = View.GONE
                        findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.GONE
                        findViewById<QLoader>(R.id.loader).visibility = View.VISIBLE
                    }
                    Status.ERROR -> requireView().apply {
                        findViewById<QErrorLayout>(R.id.errorLayout).apply {
                            // The exception is handed to the layout before it is shown so that it
                            // displays this failure.
                            setException(it.error)
                            visibility = View.VISIBLE
                        }
                        findViewById<QLoader>(R.id.loader).visibility = View.GONE
                        findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    }
                }
            })

            // The footer row follows the load-more state, and any status other than loading or
            // error clears it.
            loadMoreState.observe(viewLifecycleOwner, Observer<Resource<*>> {
                when (it.status) {
                    Status.LOADING -> timelineAdapter.setState(TimelineAdapter.FooterState.LOADING)
                    Status.ERROR -> timelineAdapter.setState(TimelineAdapter.FooterState.ERROR)
                    else -> timelineAdapter.setState(TimelineAdapter.FooterState.NONE)
                }
            })

            // The toolbar title follows the view model's current filter, not the argument read at
            // creation.
            filter.observe(viewLifecycleOwner, Observer<Tag> {
                requireView().findViewById<TextView>(R.id.toolbarTitle).text = it.name
            })
        }
    }

    /**
     * Lazy so that it is built on first use in onViewCreated or in the pagedList observer. Clicks
     * with a null item are dropped.
     */
    private val timelineAdapter by lazy {
        TimelineAdapter(
                onItemClick = { item -> item?.let(viewModel::onItemClick) },
                onRetryFooterClick = viewModel::retryLoadMore
        )
    }


    companion object Factory {
        /**
         * Stores the tag in the arguments so that onCreateView finds it again after the fragment
         * is recreated.
         */
        fun newInstance(tag: Tag): TagFragment = TagFragment().apply {
            arguments = bundleOf(PARAM_TAG to tag)
        }

        /**
         * Bundle key shared by newInstance and onCreateView.
         */
        private const val PARAM_TAG = "nl.teltetro.app.TAG"
    }

    private class OfferAwareDividerDecoration(context: Context, orientation: Int, private val fragment: TagFragment) : DividerItemDecoration(context, orientation) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Offer, MGP and poll rows get no item offset, so no divider space is reserved under
            // them. Every other row gets the standard divider spacing.
            if (view is OfferView || view is MgpView || view is PollView) return
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}
