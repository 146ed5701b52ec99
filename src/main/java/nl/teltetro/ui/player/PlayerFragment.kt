package nl.teltetro.ui.player

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_player.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.data.channel.Channel
import nl.teltetro.ui.main.MainViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class PlayerFragment : Fragment() {

    private val analytics: AnalyticsTracker by inject()
    private val mainViewModel: MainViewModel by sharedViewModel()
    private val viewModel: PlayerViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recycled row drops its tag, so a reused view never carries the tag of the item it
        // showed before.
        trackHistoryRecycler.setRecyclerListener { it.itemView.tag = null }
        // The placeholder list only mirrors the real track history and swallows all touches
        placeholderTrackHistoryRecycler.setOnTouchListener { _, _ -> true }

        viewModel.viewedChannel().observe(viewLifecycleOwner, Observer { channel ->
            logEventFor("view_channel")
            val programInfo = viewModel.programInfo().value
            // A program of the viewed channel that brings its own image keeps the header as it is
            if (programInfo?.first != channel.id || programInfo?.second?.image.isNullOrEmpty()) {
                channelHeader.setChannelStyle(channel.style)
            }
            // Lifecycle is captured here so the posted block can check it; the block may run after
            // the fragment has stopped, and then it does nothing.
            val lifecycle = lifecycle
            channelRecycler.post {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    scrollToChannel(channel)
                }
            }
            webcamToggle.visibility = if (channel.hasWebcam) View.VISIBLE else View.INVISIBLE
            // Before any player state exists, the controls are drawn as paused audio.
            updateState(mainViewModel.state().value ?: PlayerState.AUDIO_PAUSED)
            // Video shows only when the viewed channel is the one playing and it is playing video.
            if (mainViewModel.channel().value?.id == channel.id &&
                mainViewModel.state().value == PlayerState.PLAYING_VIDEO
            ) {
                showVideo()
            } else {
                hideVideo()
            }
            channelAdapter.setSelectedChannel(channel, mainViewModel.state().value)
            viewModel.loadProgram(channel.id)
            // Hidden until the new channel's data loads, so the previous channel's content never
            // shows.
            mgpViewLayout.visibility = View.GONE
            viewModel.loadMgp(channel.id)
        })
    }

    // Centers the first and last track by padding both track lists with half their width
    private fun updateTrackHistoryPadding() {
        val lifecycle = lifecycle
        trackHistoryRecycler.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // A width of 1080 gives 540 on each side. The placeholder copies the real list's
                // top and bottom padding so both lists stay aligned.
                val padding = trackHistoryRecycler.width / 2
                trackHistoryRecycler.setPadding(
                    padding,
                    trackHistoryRecycler.paddingTop,
                    padding,
                    trackHistoryRecycler.paddingBottom
                )
                placeholderTrackHistoryRecycler.setPadding(
                    padding,
                    trackHistoryRecycler.paddingTop,
                    padding,
                    trackHistoryRecycler.paddingBottom
                )
            }
        }
    }

    private fun snapPlaceholderTrackHistory() {
        val lifecycle = lifecycle
        placeholderTrackHistoryRecycler.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                placeholderTrackHistoryRecycler.scrollBy(-1, 0)
                val snapView = placeholderSnapHelper.findSnapView(placeholderTrackHistoryRecycler.layoutManager)
                if (snapView != null) {
                    val layoutManager = placeholderTrackHistoryRecycler.layoutManager
                    if (layoutManager != null) {
                        // Only the horizontal distance is applied, since the track lists scroll
                        // sideways.
                        val distance = placeholderSnapHelper.calculateDistanceToFinalSnap(layoutManager, snapView)
                        if (distance != null && distance.isNotEmpty()) {
                            placeholderTrackHistoryRecycler?.scrollBy(distance[0], 0)
                        }
                    }
                }
            }
        }
    }

    // A one pixel scroll makes the track history lay out and snap again
    private fun nudgeTrackHistory() {
        val lifecycle = lifecycle
        trackHistoryRecycler.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                trackHistoryRecycler.scrollBy(-1, 0)
                // Stays true when the fragment is not started, so the nudge is still owed.
                scrollPending = false
            }
        }
    }

    private fun restoreTrackHistoryState() {
        val lifecycle = lifecycle
        trackHistoryRecycler.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                trackHistoryRecycler.layoutManager?.onRestoreInstanceState(savedLayoutState)
            }
        }
    }
}
