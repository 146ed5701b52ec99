/*
 * A FrameLayout that inflates one of two layouts by orientation and hands binding to a matching
 * ViewHolder. Portrait shows one continue-watching card with a countdown timer. Landscape shows up
 * to three suggested items, and only the first has a countdown. The view keeps its own copy of the
 * related videos, so a re-inflated layout is bound again with the same content. setRelatedVideos
 * fills that list, show makes the view visible and calls bindPoster on the holder, and a finished
 * timer or a click calls openVideoListener with the video id; hide and reset stop the timer.
 */
package nl.teltetro.ui.player_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.isGone
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.ui.base.CircularProgressView

class QVideoPlayerRelatedVideosView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before the init block, so the list already exists (empty) when init inflates and
     * binds.
     */
    private val relatedVideos = mutableListOf<VideoItem>()
    /**
     * Both holders call this through parentView. Assigning it directly skips the hide wrapper that
     * setOpenVideoIdListener adds.
     */
    var openVideoListener: ((videoId: Int) -> Unit)? = null

    /**
     * Set in init and replaced on every inflateLayout, so it is never read unset.
     */
    private lateinit var viewHolder: QVideoPlayerRelatedVideosView.ViewHolder
    init {
        inflateLayout(resources.configuration)
    }

    /**
     * Each holder wraps one inflated layout. bindVideos runs on every inflate and every
     * setRelatedVideos, bindPoster runs from show, and reset runs from hide and cancelTimer.
     */
    sealed class ViewHolder(
            val rootView: View, val parentView: QVideoPlayerRelatedVideosView
    ) {
        abstract fun bindVideos(videos: List<VideoItem>)
        abstract fun bindPoster(posterUrl: String?)
        abstract fun reset()

        class SuggestedVideosHolder(rootView: View, parentView: QVideoPlayerRelatedVideosView)
            : QVideoPlayerRelatedVideosView.ViewHolder(rootView, parentView) {
            private val container = rootView.findViewById<ViewGroup>(R.id.suggestedVideosContainer)
            private val nextText = rootView.findViewById<TextView>(R.id.suggestedVideoNextText)
            // A getter, so each read returns the container's current first child after rebinding,
            // or null when the container is empty.
            private val firstItem: View? get() = container?.getChildAt(0)

            // Shows the label and the list, reveals the first item's overlay and sets its timer to
            // 100; bindVideos gave that timer its 10-second duration.
            override fun bindPoster(posterUrl: String?) {
                nextText?.let { it.isVisible = true }
                container?.let { it.isVisible = true }
                firstItem?.let { item ->
                    item.findViewById<FrameLayout>(R.id.suggestedVideoOverlay)?.let {
                        it.isVisible = true
                    }
                    item.findViewById<CircularProgressView>(R.id.suggestedVideoTimer)?.setProgress(100f)
                }
            }

            override fun bindVideos(videos: List<VideoItem>) {
                // An empty list keeps any rows inflated earlier and only hides the label.
                if (videos.isNotEmpty()) {
                    container.removeAllViews()
                    val inflater = LayoutInflater.from(rootView.context)
                    // With five videos, three rows are inflated, and only index 0 gets the
                    // highlight color, the 10-second timer and the auto-open listener.
                    videos.take(3).forEachIndexed { i, video ->
                        val view = inflater.inflate(R.layout.suggested_video_item, container, false)
                        if (i == 0) {
                            view.findViewById<FrameLayout>(R.id.suggestedVideoWrapper).setBackgroundColor(
                                    ContextCompat.getColor(
                                            rootView.context,
                                            R.color.qRelatedVideoWrapperColor
                                    )
                            )
                            view.findViewById<CircularProgressView>(R.id.suggestedVideoTimer)
                                    .setProgressAnimationDuration(10_000)
                            view.findViewById<CircularProgressView>(R.id.suggestedVideoTimer)
                                    .setListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            // The row opens only if the timer still reports
                                            // isAnimating() when the end callback fires.
                                            if (view.findViewById<CircularProgressView>(R.id.suggestedVideoTimer)
                                                            .isAnimating()) {
                                                view.findViewById<CircularProgressView>(R.id.suggestedVideoTimer)
                                                        .stopAnimation()
                                                parentView.openVideoListener?.run {
                                                    invoke(video.id)
                                                }
                                            }
                                        }
                                    })
                        }
                        // Every shown video must have non-null images; a null throws
                        // NullPointerException before the row is added.
                        Picasso.get().load(video.images!!.formattedCover)
                                .fit()
                                .centerCrop()
                                .into(view.findViewById<ImageView>(R.id.suggestedVideoImage))
                        view.findViewById<TextView>(R.id.suggestedVideoTitle).text = video.title
                        // The row's timer is stopped before the listener runs, so a countdown on
                        // the first row does not open a second video.
                        view.findViewById<FrameLayout>(R.id.suggestedVideoWrapper).setOnClickListener {
                            view.findViewById<CircularProgressView>(R.id.suggestedVideoTimer).stopAnimation()
                            parentView.openVideoListener?.run {
                                invoke(video.id)
                            }
                        }
                        container.addView(view)
                    }
                } else {
                    nextText?.let { it.isGone = true }
                }
            }

            // Only the first row's timer is stopped, because it is the only row with an auto-open
            // listener.
            override fun reset() {
                firstItem?.run {
                    findViewById<CircularProgressView>(R.id.suggestedVideoTimer)?.stopAnimation()
                }
            }
        }

        class ContinueWatchingHolder(rootView: View, parentView: QVideoPlayerRelatedVideosView)
            : QVideoPlayerRelatedVideosView.ViewHolder(rootView, parentView) {
            private val poster: ImageView = rootView.findViewById(R.id.continueWatchingPoster)
            private val playButton: ViewGroup = rootView.findViewById(R.id.continueWatchingPlayButton)
            private val timer: CircularProgressView = rootView.findViewById(R.id.continueWatchingTimer)
            private val title: TextView = rootView.findViewById(R.id.continueWatchingTitle)
            private val cancelButton: TextView = rootView.findViewById(R.id.continueWatchingCancel)

            /**
             * Restarts the countdown: stop any running animation, set 10 seconds, drive the timer
             * to 100, then show the cancel button and the poster.
             */
            override fun bindPoster(posterUrl: String?) {
                timer.stopAnimation()
                timer.setProgressAnimationDuration(10_000)
                timer.setProgress(100f)
                cancelButton.visibility = View.VISIBLE
                loadPoster(posterUrl)
            }

            override fun bindVideos(videos: List<VideoItem>) {
                // Sets the timer to 100 without animating and hides cancel, so nothing counts down
                // until show calls bindPoster.
                timer.setProgress(100f, false)
                cancelButton.visibility= View.INVISIBLE
                // With an empty list, the title, listeners and poster keep whatever an earlier
                // binding set.
                if (videos.isNotEmpty()) {
                    title.text = videos.first().title
                    // Here videos is the view's own relatedVideos list, so firstOrNull() reads its
                    // contents at the moment the timer ends or the button is clicked.
                    timer.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator?) {
                            if (timer.isAnimating()) {
                                poster.visibility = View.GONE
                                parentView.openVideoListener?.run {
                                    videos.firstOrNull()?.let { invoke(it.id) }
                                }
                            }
                        }
                    })
                    playButton.setOnClickListener {
                        timer.stopAnimation()
                        poster.visibility = View.GONE
                        parentView.openVideoListener?.run {
                            videos.firstOrNull()?.let { invoke(it.id) }
                        }
                    }
                    // A first video without images or cover passes null, which hides the poster.
                    loadPoster(videos.firstOrNull()?.images?.formattedCover)
                }
                // Cancel sets the timer to 100 without animating and hides itself.
                cancelButton.setOnClickListener {
                    timer.setProgress(100f, false)
                    cancelButton.visibility= View.INVISIBLE
                }
            }

            override fun reset() {
                timer.stopAnimation()
            }

            /**
             * A null URL hides the poster. Otherwise Picasso loads it fitted and center-cropped
             * into the poster, which is shown.
             */
            private fun loadPoster(url: String?) {
                url?.let {
                    Picasso.get()
                            .load(it)
                            .fit()
                            .centerCrop()
                            .into(poster)
                    poster.visibility = View.VISIBLE
                } ?: run {
                    poster.visibility = View.GONE
                }
            }
        }
    }

    // Portrait shows the continue-watching layout, landscape the suggested videos
    private fun inflateLayout(config: Configuration) {
        // Any orientation other than portrait or landscape throws.
        viewHolder = when(config.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val view = LayoutInflater.from(context).inflate(
                        R.layout.detail_video_player_related_port, this, false)
                ViewHolder.ContinueWatchingHolder(view, this)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                val view = LayoutInflater.from(context).inflate(
                        R.layout.detail_video_player_related_land, this, false)
                ViewHolder.SuggestedVideosHolder(view, this)
            }
            else -> throw IllegalStateException("Invalid orientation: ${config.orientation}")
        }
        // Clearing first keeps a single layout child after a rotation.
        removeAllViews()
        addView(viewHolder.rootView)
        // Rebinds the stored list but does not call bindPoster, so no countdown restarts until
        // show runs again.
        bindVideos()
    }

    private fun bindVideos() {
        viewHolder.bindVideos(relatedVideos)
    }

    /**
     * Hiding also stops the active timer so it cannot open a video while gone.
     */
    fun hide() {
        visibility = View.GONE
        cancelTimer()
    }

    fun cancelTimer() {
        viewHolder.reset()
    }

    fun reset() = cancelTimer()

    fun show() {
        visibility = View.VISIBLE
        // run is called on the nullable value itself, so an empty list or a missing cover passes
        // null to bindPoster; in portrait that hides the poster.
        relatedVideos.firstOrNull()?.images?.formattedCover.run { viewHolder.bindPoster(this) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the holder for the new orientation when the view is kept across the change
        // rather than recreated.
        inflateLayout(newConfig)
    }

    fun setOpenVideoIdListener(listener:((Int) -> Unit)) {
        // Hides the view and stops its timer before the caller's listener runs.
        openVideoListener = { videoId ->
            hide()
            listener(videoId)
        }
    }

    fun setRelatedVideos(videos: List<VideoItem>) {
        // Copies into the view's own list, which the portrait holder's listeners read when they
        // fire. After setRelatedVideos([a, b]) and then ([c]), the play button opens c's id.
        relatedVideos.clear()
        relatedVideos.addAll(videos)
        viewHolder.bindVideos(relatedVideos)
    }
}
