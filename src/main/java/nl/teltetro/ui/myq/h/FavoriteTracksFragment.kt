/*
 * Shows the user's favourite tracks in a pull-to-refresh list and opens the player when one is
 * tapped. RatedTracksViewModel publishes Resource states. The observer in onViewCreated switches
 * between the list, a full-screen loader and an error layout, and updates the toolbar count on
 * success. Pulling to refresh calls refreshTracks, whose loading, success or error state comes
 * back through the same observer. A tap in RatedTracksAdapter reaches openPlayer, which finds the
 * tapped row's cover by its stable id so MainActivity can animate it.
 */
package nl.teltetro.ui.myq.h

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.Status
import com.dinuscxj.refresh.RecyclerRefreshLayout
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.data.rating.model.RatedTrackStorageModel
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QLoader
import nl.teltetro.ui.base.QToolbar
import nl.teltetro.ui.base.RefreshEvent
import nl.teltetro.ui.main.MainActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoriteTracksFragment : BaseMiniPlayerFragment() {

    override val miniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    private val viewModel: RatedTracksViewModel by viewModel()

    private val analytics: AnalyticsTracker by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Runs on every view creation, including when the fragment comes back from the back stack,
        // so the event can be logged more than once per fragment instance.
        analytics.logEvent("favorite_tracks")
        return inflater.inflate(R.layout.fragment_tracks, container, false)
    }

    /**
     * Created on first use and kept for the fragment's lifetime, so the same adapter is reattached
     * whenever the view is recreated.
     */
    private val tracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        RatedTracksAdapter(
            layoutResId = R.layout.track_item,
            trackClickListener = { openPlayer(it) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a RefreshEvent from the toolbar is acted on, and it triggers the activity's back
        // handling; other events are ignored.
        requireView().findViewById<QToolbar>(ResourceIds.toolbar).onClickListener = {
            if (it is RefreshEvent) {
                activity?.onBackPressed()
            }
        }

        val loader = QLoader(requireContext())
        val height = resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_height)
        // The loader takes the full parent width and a fixed height, with equal top and bottom
        // padding, before it is installed as the refresh view.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        loader.setPadding(
            0,
            resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin),
            0,
            resources.getDimensionPixelSize(R.dimen.swipe_to_refresh_margin),
        )

        // The loader serves as the pull-to-refresh indicator
        val swipeRefreshLayout = requireView().findViewById<RecyclerRefreshLayout>(ResourceIds.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshView(loader, layoutParams)
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.refreshTracks()
        }

        val tracksRecycler = requireView().findViewById<RecyclerView>(ResourceIds.tracksRecycler)
        tracksRecycler.setHasFixedSize(true)
        tracksRecycler.setAdapter(tracksAdapter)
        tracksRecycler.layoutManager = LinearLayoutManager(requireContext())

        // Observed with the view's lifecycle, so updates stop when the view is destroyed and the
        // latest value is delivered again to a recreated view.
        viewModel.ratedTracks.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    requireView().findViewById<RecyclerRefreshLayout>(ResourceIds.swipeRefreshLayout).apply {
                        visibility = View.VISIBLE
                        setRefreshing(false)
                    }
                    val errorLayout = requireView().findViewById<QErrorLayout>(ResourceIds.errorLayout)
                    requireView().findViewById<QLoader>(ResourceIds.loader).visibility = View.GONE
                    // Null data is treated as an empty list, which gives a title count of zero and
                    // the empty message.
                    val tracks = resource.data ?: emptyList()
                    tracksAdapter.submitList(tracks)

                    updateTitle(tracks.size)

                    if (tracks.isEmpty()) {
                        // An empty result is not a failure, so the message is shown without a
                        // retry button.
                        errorLayout.setErrorText(R.string.my_q_favorite_tracks_empty)
                        errorLayout.visibility = View.VISIBLE
                        errorLayout.setRetryVisibleOrGone(false)
                    } else {
                        errorLayout.visibility = View.GONE
                    }
                }
                Status.LOADING -> {
                    // Cached data keeps the list on screen during a refresh. With three tracks
                    // already loaded, the list stays shown and the centre loader is made
                    // invisible. With no data, the list is removed and the centre loader is shown.
                    val shouldShowTrackLayout = resource.data.orEmpty().isNotEmpty()
                    requireView().findViewById<RecyclerRefreshLayout>(ResourceIds.swipeRefreshLayout).visibility =
                        if (shouldShowTrackLayout) View.VISIBLE else View.GONE
                    requireView().findViewById<QLoader>(ResourceIds.loader).visibility =
                        if (shouldShowTrackLayout) View.INVISIBLE else View.VISIBLE
                    requireView().findViewById<QErrorLayout>(ResourceIds.errorLayout).visibility =
                        View.GONE
                }
                Status.ERROR -> {
                    val errorLayout = requireView().findViewById<QErrorLayout>(ResourceIds.errorLayout)
                    val data = resource.data.orEmpty()

                    // The exception replaces the screen only when there is nothing to show; if
                    // earlier tracks exist they stay in the list and the error layout stays
                    // hidden.
                    if (data.isEmpty()) {
                        errorLayout.setException(resource.error)
                        errorLayout.visibility = View.VISIBLE
                        errorLayout.setRetryVisibleOrGone(true)
                    } else {
                        errorLayout.visibility = View.GONE
                    }

                    // Both spinners are stopped whether or not data exists, so a failed
                    // pull-to-refresh does not keep spinning.
                    requireView().findViewById<RecyclerRefreshLayout>(ResourceIds.swipeRefreshLayout)
                        .setRefreshing(false)
                    requireView().findViewById<QLoader>(ResourceIds.loader).visibility = View.GONE
                }
            }
        }
    }

    private fun openPlayer(ratedTrack: RatedTrackStorageModel) {
        val track = PlayerTrack(
            selectorCode = ratedTrack.selectorCode,
            songTitle = ratedTrack.title,
            artistName = ratedTrack.artistName,
            sourceUrl = ratedTrack.thumbnail,
        )
        // The lookup works because the adapter uses selectorCodeHash as its stable id; if the row
        // is off screen or not yet laid out, it gives null.
        val coverView = (
            requireView().findViewById<RecyclerView>(ResourceIds.tracksRecycler)
                .findViewHolderForItemId(ratedTrack.selectorCodeHash) as? RatedTracksAdapter.TrackViewHolder
            )?.coverView

        // Without a visible cover this stays null and the track opens without a shared-element
        // transition; the transition name set on the view must match the name in the pair.
        var sharedElements: List<Pair<View, String>>? = null
        if (coverView != null) {
            ViewCompat.setTransitionName(coverView, "cover")
            sharedElements = listOf(Pair.create<View, String>(coverView, "cover"))
        }
        (activity as? MainActivity)?.openTrack(track, sharedElements)
    }

    private fun updateTitle(trackCount: Int) {
        // For 12 tracks the title reads as the localised label followed by " (12)".
        requireView().findViewById<QToolbar>(ResourceIds.toolbar)
            .title = getString(R.string.my_q_favorite_tracks) + " (" + trackCount + ")"
    }

    companion object {
        fun createFragment(): FavoriteTracksFragment {
            return FavoriteTracksFragment()
        }
    }
}
