/*
 * Runs a search screen that switches between a list of suggested keywords and a paged,
 * pull-to-refresh list of timeline results. Each non-empty text change in the SearchView calls
 * viewModel.search, and LiveData streams from SearchViewModel then decide which of the loader,
 * empty view, error layout, suggestions container and result list is visible. Initial load
 * controls the full-screen states, refresh controls only the pull spinner, and load-more controls
 * only the adapter footer. Keyboard state from the view model hides or shows MainActivity's chrome
 * and changes what the back button does. Views are configured in onViewCreated, observers are
 * bound to viewLifecycleOwner, and the scroll listener and adapters are detached in onDestroyView.
 */
package app.search

import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.Qualifiers
import app.di.Status
import app.ui.KeyboardState
import app.util.hideKeyboard
import app.util.openWebUrl
import app.util.showAccount
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.Side
import kotlinx.android.synthetic.main.fragment_search_timeline.*
import nl.teltetro.app.R
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.BaseMiniPlayerFragment.MiniPlayerState
import nl.teltetro.ui.base.QLoader
import nl.teltetro.ui.base.Resettable
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.timeline.TimelineAdapter
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.getScopeId
import org.koin.core.qualifier.named
import java.util.NoSuchElementException

class SearchTimelineFragment : BaseMiniPlayerFragment(), Resettable {
    /**
     * Mirrors the last keyboard state seen in observeOpenState. It is true only for
     * KeyboardState.OPEN, and the back button reads it.
     */
    private var searchOpen = false

    private val viewModel: SearchViewModel by viewModel()

    private val suggestionsAdapter by lazy {
        // Passing submit = true makes the SearchView report the keyword to the query listener
        // below, so tapping a suggestion runs a search for it.
        SearchSuggestionAdapter { keyword ->
            searchView.setQuery(keyword, true)
        }
    }

    private val resultsAdapter by lazy {
        TimelineAdapter(
            { item -> item?.let(viewModel::onItemClick) },
            { requireActivity().showAccount() },
            viewModel::retryLoadMore
        )
    }

    // The pool comes from the hosting activity's Koin scope
    private val recycledViewPool: RecyclerView.RecycledViewPool by lazy(LazyThreadSafetyMode.NONE) {
        // Lazy without synchronization because it is read only from setupResultsList on the main
        // thread. Any list that asks the same scope for this qualifier gets this same pool.
        getKoin().getOrCreateScope<ComponentActivity>(requireActivity().getScopeId())
            .get<RecyclerView.RecycledViewPool>(named(Qualifiers.Timeline))
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The cast holds because setupResultsList installs a LinearLayoutManager.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()

            // Any downward scroll collapses the mini player, but scrolling up expands it only once
            // the first row is visible. For example, dy = -30 with first visible position 4 leaves
            // it collapsed.
            if (dy > 0) {
                collapseMiniPlayer()
            } else if (firstVisiblePosition == 0) {
                expandMiniPlayer()
            }
        }
    }

    override val defaultStatusBarColor: Int by lazy {
        ContextCompat.getColor(
            requireContext(),
            R.color.statusBarGrey
        )
    }

    override val miniPlayerState: MiniPlayerState = MiniPlayerState.SHOW_UNCHANGED

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_search_timeline, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Padding from the system window insets on every side keeps searchRoot's content clear of
        // the system bars.
        Insetter.builder()
            .applySystemWindowInsetsToPadding(Side.ALL)
            .applyToView(searchRoot)

        setupBackButton()
        setupSuggestionsList()
        setupResultsList()
        setupSearchView()
        setupRefresh()

        errorLayout.onRetry = { viewModel.retryRefresh() }

        // Observers are registered after every view is configured, so their callbacks find the
        // lists, adapters and refresh layout set up.
        observeAll()
    }

    override fun onDestroyView() {
        // The listener is removed before the layout manager is cleared, because onScrolled casts
        // the layout manager to LinearLayoutManager.
        searchResultRecyclerView.removeOnScrollListener(scrollListener)
        searchResultRecyclerView.layoutManager = null
        // The suggestions adapter outlives this view, so the list is detached from it here.
        suggestionsRecyclerView.adapter = null
        super.onDestroyView()
    }

    override fun reset() {
        // Back to the start: an empty query, the suggestions, and the list scrolled up.
        searchView.setQuery("", false)
        // An empty query does nothing in onQueryTextChange, so suggestions must be requested
        // explicitly here.
        viewModel.showSuggestions()
        scrollToTop()
    }

    fun scrollToTop() {
        // Posting defers the scroll until the list's next message-queue pass. The view is looked
        // up again inside the runnable, and the scroll is skipped if the fragment has dropped
        // below STARTED by then.
        searchResultRecyclerView?.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                searchResultRecyclerView?.smoothScrollToPosition(0)
            }
        }
    }

    private fun setupBackButton() {
        btnBack.setOnClickListener {
            // While the keyboard is open, back only hides it. Normal back navigation happens only
            // once searchOpen is false.
            when {
                searchOpen -> requireActivity().hideKeyboard()
                else -> requireActivity().onBackPressed()
            }
        }
    }

    private fun setupSearchView() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A non-empty query was already searched as it was typed, so a submit only matters
                // when the query is empty, returning the screen to suggestions.
                if (query.isNullOrEmpty()) {
                    viewModel.showSuggestions()
                }

                return false
            }

            override fun onQueryTextChange(query: String?): Boolean {
                // Every non-empty change starts a search, so typing "cat" calls search for "c",
                // "ca" and "cat". Clearing the text does not show suggestions; only an empty
                // submit or reset does.
                if (!query.isNullOrEmpty()) {
                    viewModel.search(query)
                }

                return false
            }
        })
    }

    private fun setupSuggestionsList() {
        with(suggestionsRecyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = suggestionsAdapter
        }
    }

    private fun setupResultsList() {
        with(searchResultRecyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = resultsAdapter
            // The shared pool lets this list reuse item views held by other lists drawing from the
            // same pool.
            setRecycledViewPool(recycledViewPool)
            addOnScrollListener(scrollListener)
            addItemDecoration(createDivider())
        }
    }

    private fun createDivider(): DividerItemDecoration {
        // A missing divider drawable fails loudly with InflateException instead of falling back to
        // the default divider.
        val drawable =
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.timeline_divider
            ) ?: throw InflateException("Failed to inflate: R.drawable.timeline_divider")

        return DividerItemDecoration(
            requireContext(),
            RecyclerView.VERTICAL
        ).apply { setDrawable(drawable) }
    }

    private fun setupRefresh() {
        resultsSwipeRefreshLayout.apply {
            val header = QLoader(requireContext())
            // The same margin dimension pads the QLoader header above and below, inside a header
            // whose height is swipe_to_refresh_height.
            header.setPadding(0, this@SearchTimelineFragment.resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin), 0, this@SearchTimelineFragment.resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin))

            setRefreshView(header, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this@SearchTimelineFragment.resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_height)))
            // A pull starts viewModel.refresh, and its progress comes back through refreshState in
            // observeResults.
            setOnRefreshListener { viewModel.refresh() }
        }
    }

    private fun observeOpenState() {
        with(viewModel.getActivityData(requireActivity())) {
            // The stream is obtained for the hosting activity but observed with the view
            // lifecycle, so updates stop once this view is destroyed.
            observe(viewLifecycleOwner, Observer {
                searchOpen = it == KeyboardState.OPEN

                // searchOpen is updated even when the host is not a MainActivity. Only the chrome
                // change is skipped.
                val parent = activity as? MainActivity ?: return@Observer

                when (it) {
                    KeyboardState.OPEN -> parent.hideChrome()
                    KeyboardState.CLOSED -> parent.showChrome()
                }
            })
        }
    }

    private fun observeTimelineItem() {
        viewModel.itemClickEvent.observe(viewLifecycleOwner, Observer {
            // A null from getContentIfNotHandled ends the callback without opening anything.
            val item = it.getContentIfNotHandled() ?: return@Observer
            (activity as? MainActivity)?.openTimelineItem(item)
        })
    }

    private fun observeSearchText() {
        // Despite its name, this observer handles socialUrlEvent and opens the URL in a browser.
        viewModel.socialUrlEvent.observe(viewLifecycleOwner, Observer {
            val socialUrl = it.getContentIfNotHandled()
            if (socialUrl != null) openWebUrl(socialUrl)
        })
    }

    private fun observeHybridDetail() = viewModel.detailClickEvent.observe(viewLifecycleOwner, Observer {
        val item = it.getContentIfNotHandled()
        // Detail clicks lead to the same openTimelineItem call as item clicks.
        if (item != null) (activity as? MainActivity)?.openTimelineItem(item)
    })

    private fun observeSuggestions() {
        viewModel.suggestions.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                // Only SUCCESS is handled, so loading and error keep the previous suggestions. A
                // null or empty list hides the title while still being submitted to the adapter.
                Status.SUCCESS -> {
                    searchSuggestionsTitle.visibility = if (resource.data.isNullOrEmpty()) View.GONE else View.VISIBLE
                    suggestionsAdapter.submitList(resource.data)
                }
                else -> {}
            }
        })
    }

    private fun observeResults() {
        with(viewModel) {
            pagedList.observe(viewLifecycleOwner, Observer {
                // Pages are submitted as they arrive. Footer state is set separately from
                // loadMoreState.
                resultsAdapter.submitList(it)
            })

            initialLoadState.observe(viewLifecycleOwner, Observer { resource ->
                when (resource.status) {
                    Status.LOADING -> {
                        loader.visibility = View.VISIBLE
                        noSearchResults.visibility = View.GONE
                        errorLayout.visibility = View.GONE
                        searchSuggestionsContainer.visibility = View.GONE
                        // The pull-to-refresh spinner belongs to refreshState. A refresh uses the
                        // full-screen loader instead.
                        resultsSwipeRefreshLayout.setRefreshing(false)
                        resultsSwipeRefreshLayout.visibility = View.GONE
                    }
                    Status.SUCCESS -> {
                        loader.visibility = View.GONE
                        noSearchResults.visibility = View.GONE
                        errorLayout.visibility = View.GONE
                        searchSuggestionsContainer.visibility = View.GONE
                        resultsSwipeRefreshLayout.setRefreshing(false)
                        resultsSwipeRefreshLayout.visibility = View.VISIBLE
                    }
                    Status.ERROR -> {
                        loader.visibility = View.GONE
                        noSearchResults.visibility = View.GONE
                        errorLayout.visibility = View.GONE
                        searchSuggestionsContainer.visibility = View.GONE
                        resultsSwipeRefreshLayout.setRefreshing(false)
                        resultsSwipeRefreshLayout.visibility = View.GONE

                        // NoSuchElementException is treated as "nothing found" and shows the empty
                        // view. Any other error goes to the error layout, whose retry calls
                        // retryRefresh.
                        if (resource.error is NoSuchElementException) {
                            noSearchResults.visibility = View.VISIBLE
                        } else {
                            errorLayout.setException(resource.error)
                            errorLayout.visibility = View.VISIBLE
                        }
                    }
                }
            })

            refreshState.observe(viewLifecycleOwner, Observer { resource ->
                when (resource.status) {
                    // During a refresh the existing list stays visible under the pull spinner, and
                    // the full-screen loader is hidden.
                    Status.LOADING -> {
                        loader.visibility = View.GONE
                        resultsSwipeRefreshLayout.visibility = View.VISIBLE
                        resultsSwipeRefreshLayout.setRefreshing(true)
                    }
                    Status.SUCCESS -> {
                        resultsSwipeRefreshLayout.visibility = View.VISIBLE
                        resultsSwipeRefreshLayout.setRefreshing(false)
                    }
                    Status.ERROR -> {
                        // The error layout and list visibility are left as initialLoadState set them.
                        // Only the spinner and the overlays are cleared.
                        loader.visibility = View.GONE
                        noSearchResults.visibility = View.GONE
                        searchSuggestionsContainer.visibility = View.GONE
                        resultsSwipeRefreshLayout.setRefreshing(false)
                    }
                }
            })

            loadMoreState.observe(viewLifecycleOwner, Observer {
                // LOADING and ERROR map to matching footers; the ERROR footer's retry calls
                // retryLoadMore. Any other status, including SUCCESS, removes the footer.
                val footerState = when (it.status) {
                    Status.LOADING -> TimelineAdapter.FooterState.LOADING
                    Status.ERROR -> TimelineAdapter.FooterState.ERROR
                    else -> TimelineAdapter.FooterState.NONE
                }

                resultsAdapter.setState(footerState)
            })
        }
    }

    private fun observeSuggestionsVisibility() {
        viewModel.isShowingSuggestions.observe(viewLifecycleOwner, Observer { showSuggestions ->
            if (showSuggestions) {
                errorLayout.visibility = View.GONE
                noSearchResults.visibility = View.GONE
                searchSuggestionsContainer.visibility = View.VISIBLE
                resultsSwipeRefreshLayout.visibility = View.GONE
                searchView.clearFocus()
            } else {
                // The error and empty views are left as initialLoadState set them.
                searchSuggestionsContainer.visibility = View.GONE
                resultsSwipeRefreshLayout.visibility = View.VISIBLE
            }
        })
    }

    private fun observeAll() {
        // Every observer is bound to viewLifecycleOwner, so each call runs once per view creation.
        observeOpenState()
        observeTimelineItem()
        observeHybridDetail()
        observeSearchText()
        observeSuggestions()
        observeResults()
        observeSuggestionsVisibility()
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all its state comes from the view model.
         */
        fun newInstance(): Fragment = SearchTimelineFragment()
    }
}
