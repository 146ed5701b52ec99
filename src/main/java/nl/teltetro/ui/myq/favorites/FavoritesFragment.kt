/*
 * Shows a paged timeline list from MyQTimelineViewModel in a RecyclerView, with pull-to-refresh, a
 * full-screen loader and an error layout. The layout is inflated in onCreateView, and
 * onViewCreated wires the synthetic views and subscribes to the view model's LiveData streams.
 * Those streams then drive which of the three views is visible, the list footer, the toolbar count
 * and navigation to opened items or web links. The RecyclerView's view pool comes from a Koin
 * scope tied to the hosting activity.
 */
package nl.teltetro.ui.myq.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.Status
import app.di.TabType
import app.util.openWebUrl
import com.dinuscxj.refresh.RecyclerRefreshLayout
import kotlinx.android.synthetic.main.favorites_fragment.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.QLoader
import nl.teltetro.ui.base.RefreshEvent
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.timeline.TimelineAdapter
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.getScopeId
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named

class FavoritesFragment : BaseMiniPlayerFragment() {

    private val viewModel by viewModel<MyQTimelineViewModel>()
    private val analytics by inject<AnalyticsTracker>()

    // Pool shared with the other timeline lists of the hosting activity
    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy(LazyThreadSafetyMode.NONE) {
        // The activity's Koin scope id is looked up first and the scope is created only when
        // absent, so every fragment of the same activity resolves the same scope instead of
        // creating a duplicate.
        val koin = getKoin()
        val scopeId = requireActivity().getScopeId()
        val scope = koin.getScopeOrNull(scopeId)
            ?: koin.createScope(scopeId, TypeQualifier(ComponentActivity::class))
        // The TabType.Timeline qualifier picks which pool binding in that scope this list uses.
        scope.get<RecyclerView.RecycledViewPool>(named(TabType.Timeline))
    }

    private val timelineAdapter: TimelineAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // Null items are dropped. Non-null ones go to the view model, and any resulting navigation
        // comes back through the itemClicks observer below.
        TimelineAdapter({ it?.let(viewModel::onItemClicked) })
    }

    override val miniPlayerState: BaseMiniPlayerFragment.MiniPlayerState =
        BaseMiniPlayerFragment.MiniPlayerState.SHOW_COLLAPSED

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only RefreshEvent clicks are handled, and they navigate back through the activity. Other
        // click types are ignored.
        favoritesToolbar.onClickListener = { click ->
            if (click is RefreshEvent) {
                activity?.onBackPressed()
            }
        }

        val loader = QLoader(requireContext())
        // The loader fills the width, is swipe_to_refresh_height tall and gets
        // swipe_to_refresh_margin padding on its top and bottom.
        val loaderParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_height)
        )
        loader.setPadding(0, resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin), 0,
            resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin))

        favoritesRefreshLayout.setRefreshView(loader, loaderParams)
        favoritesRefreshLayout.setOnRefreshListener(object : RecyclerRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner shown by this pull is stopped by the refreshState observer, not
                // here.
                viewModel.retryLoadMore()
            }
        })

        favoritesList.setHasFixedSize(true)
        favoritesList.adapter = timelineAdapter
        favoritesList.layoutManager = LinearLayoutManager(requireContext())
        favoritesList.setRecycledViewPool(recycledViewPool)

        val timelineDivider = AppCompatResources.getDrawable(requireContext(), R.drawable.timeline_divider)
        // The divider is added only when the drawable resolves, so a missing resource leaves the
        // list without separators instead of failing.
        timelineDivider?.let {
            favoritesList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply { setDrawable(timelineDivider) })
        }

        // The title is set without a count before any data arrives.
        updateTitle()

        viewModel.pagedList.observe(viewLifecycleOwner, { timelineAdapter.submitList(it) })
        viewModel.favoriteState.observe(viewLifecycleOwner, {
            when (it?.status) {
                Status.LOADING -> updateTitle()
                // For a favoritesTotal of 12 the title becomes the string resource, a space and
                // "(12)". ERROR leaves the current title unchanged.
                Status.SUCCESS -> updateTitle(it.data?.favoritesTotal)
                else -> {}
            }
        })
        viewModel.itemClicks.observe(viewLifecycleOwner, {
            // Only a non-null result of getContentIfNotHandled opens the item. In a host other
            // than MainActivity the cast fails and nothing happens.
            it?.getContentIfNotHandled()?.let {
                (activity as? MainActivity)?.openTimelineItem(it)
            }
        })
        viewModel.hybridDetailClicks.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.let {
                (activity as? MainActivity)?.openTimelineItem(it)
            }
        })
        viewModel.shareLinkClicks.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.let {
                openWebUrl(it)
            }
        })
        viewModel.refreshState.observe(viewLifecycleOwner, {
            when (it?.status) {
                Status.LOADING -> favoritesRefreshLayout.setRefreshing(true)
                Status.SUCCESS -> {
                    favoritesLoader.visibility = View.GONE
                    favoritesRefreshLayout.setRefreshing(false)
                }
                // A failed refresh hides the error layout and keeps the list visible, so existing
                // items stay on screen.
                Status.ERROR -> {
                    favoritesErrorLayout.visibility = View.GONE
                    favoritesLoader.visibility = View.GONE
                    favoritesRefreshLayout.visibility = View.VISIBLE
                    favoritesRefreshLayout.setRefreshing(false)
                }
                null -> {}
            }
        })
        viewModel.initialLoadingState.observe(viewLifecycleOwner, {
            when (it?.status) {
                Status.LOADING -> {
                    favoritesErrorLayout.visibility = View.GONE
                    favoritesRefreshLayout.visibility = View.GONE
                    favoritesLoader.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    favoritesErrorLayout.visibility = View.GONE
                    favoritesLoader.visibility = View.GONE
                    favoritesRefreshLayout.visibility = View.VISIBLE
                    favoritesRefreshLayout.setRefreshing(false)
                }
                // An initial-load error shows the exception in the error layout but does not
                // change the refresh layout's visibility.
                Status.ERROR -> {
                    favoritesErrorLayout.setException(it.error)
                    favoritesErrorLayout.visibility = View.VISIBLE
                    favoritesLoader.visibility = View.GONE
                    favoritesRefreshLayout.setRefreshing(false)
                }
                null -> {}
            }
        })
        viewModel.loadMoreState.observe(viewLifecycleOwner, {
            when (it?.status) {
                Status.LOADING -> timelineAdapter.setState(TimelineAdapter.FooterState.LOADING)
                Status.ERROR -> timelineAdapter.setState(TimelineAdapter.FooterState.ERROR)
                else -> timelineAdapter.setState(TimelineAdapter.FooterState.NONE)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The screen is logged each time the view is created, including when the view is
        // recreated.
        analytics.logScreen("favorite_items")
        return inflater.inflate(R.layout.favorites_fragment, container, false)
    }

    private fun updateTitle(favoriteCount: Int? = null) {
        // With a null count the title is the resource string followed by a space and nothing else.
        // With 5 it ends in " (5)".
        val count = if (favoriteCount == null) "" else "($favoriteCount)"
        favoritesToolbar.title = getString(R.string.my_q_favorite_items) + " " + count
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle to be recreated.
         */
        fun newInstance() = FavoritesFragment()
    }

}
