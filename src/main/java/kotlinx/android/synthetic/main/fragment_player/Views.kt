// View properties of layout fragment_player (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.fragment_player

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.ui.base.FadeTextView
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QPlayButton
import nl.teltetro.ui.base.RatingView
import nl.teltetro.ui.mgp.MgpView
import nl.teltetro.ui.player.ChannelHeaderView
import nl.teltetro.ui.player_view.QVideoPlayerView

/**
 * Each read calls requireView(), which throws IllegalStateException when the fragment's view does
 * not exist yet or has been destroyed, then searches the view tree again with no caching.
 */
val Fragment.trackHistoryRecycler: RecyclerView get() = requireView().findViewById(R.id.trackHistoryRecycler)
val Fragment.placeholderTrackHistoryRecycler: RecyclerView get() = requireView().findViewById(R.id.placeholderTrackHistoryRecycler)
val Fragment.channelHeader: ChannelHeaderView get() = requireView().findViewById(R.id.channelHeader)
val Fragment.channelRecycler: RecyclerView get() = requireView().findViewById(R.id.channelRecycler)
val Fragment.webcamToggle: LinearLayout get() = requireView().findViewById(R.id.webcamToggle)
val Fragment.mgpViewLayout: MgpView get() = requireView().findViewById(R.id.mgpViewLayout)
val Fragment.trackPagingLoader: ProgressBar get() = requireView().findViewById(R.id.trackPagingLoader)
val Fragment.ratingView: RatingView get() = requireView().findViewById(R.id.ratingView)
/**
 * This looks up the id rootView inside requireView(), so it returns the ConstraintLayout with that
 * id, which is the fragment's root only if the layout puts that id on its root.
 */
val Fragment.rootView: ConstraintLayout get() = requireView().findViewById(R.id.rootView)
val Fragment.playerPlayButton: QPlayButton get() = requireView().findViewById(R.id.playerPlayButton)
val Fragment.tvShowButton: ImageButton get() = requireView().findViewById(R.id.tvShowButton)
/**
 * errorLayout is also declared on Fragment in fragment_search_timeline and fragment_timeline;
 * importing two of those packages by wildcard makes the name ambiguous where it is used.
 */
val Fragment.errorLayout: QErrorLayout get() = requireView().findViewById(R.id.errorLayout)
/**
 * videoPlayerView is also declared on View in fragment_player.view and detail_header_layout.view;
 * the receiver type and the imports decide which one a call reaches.
 */
val Fragment.videoPlayerView: QVideoPlayerView get() = requireView().findViewById(R.id.videoPlayerView)
val Fragment.mMediaRouteButton: MediaRouteButton get() = requireView().findViewById(R.id.mMediaRouteButton)
val Fragment.nowPlayingSongTitle: FadeTextView get() = requireView().findViewById(R.id.nowPlayingSongTitle)
val Fragment.nowPlayingArtistName: FadeTextView get() = requireView().findViewById(R.id.nowPlayingArtistName)
val Fragment.micLabel: TextView get() = requireView().findViewById(R.id.micLabel)
/**
 * Typed as plain View, so a view of any class under this id is accepted.
 */
val Fragment.artistTitlePlaceholder: View get() = requireView().findViewById(R.id.artistTitlePlaceholder)
