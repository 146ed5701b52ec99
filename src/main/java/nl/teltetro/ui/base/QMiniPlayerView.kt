/*
 * Renders a mini player bar with a track image, channel title, song, artist, edition badge and a
 * play button whose icon follows the playback state. setNowPlayingInfo fills the views from a
 * Channel, and empty texts get a placeholder colour until content arrives. The bar switches
 * between a normal and a collapsed height: expand and collapse animate the height through layout
 * params and cross-fade the text while the channel title is shown or hidden. The collapsed flag is
 * the shared state that invalidate also uses to reapply height and title visibility.
 */
package nl.teltetro.ui.base

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import kotlin.math.max
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.data.channel.Channel
import nl.teltetro.ui.base.image.RoundedTransformation
import nl.teltetro.ui.player.PlaybackState

class QMiniPlayerView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Only a real change touches the play button: LOADING shows the spinner, any playing or
     * casting state the stop icon, stopped video or paused audio the play icon, and other states
     * leave the button as it is.
     */
    var streamState: PlaybackState = PlaybackState.AUDIO_PAUSED
        set(value) {
            if (field != value) {
                field = value
                when (value) {
                    PlaybackState.LOADING -> {
                        findViewById<QPlayButton>(ResourceIds.playButton).showLoading()
                    }
                    PlaybackState.PLAYING_VIDEO, PlaybackState.PLAYING_AUDIO,
                    PlaybackState.CASTING_VIDEO, PlaybackState.CASTING_AUDIO -> {
                        findViewById<QPlayButton>(ResourceIds.playButton).showStopIcon()
                    }
                    PlaybackState.VIDEO_STOPPED, PlaybackState.AUDIO_PAUSED -> {
                        findViewById<QPlayButton>(ResourceIds.playButton).showPlayIcon()
                    }
                    else -> {
                    }
                }
            }
        }
    /**
     * Called on each tap of the play button; with no listener set, a tap does nothing.
     */
    var togglePlayPauseListener: (() -> Unit)? = null

    private val defaultBackground by lazy {
        ContextCompat.getColor(context, R.color.qTransparent)
    }
    private val loadingBackground by lazy {
        ContextCompat.getColor(context, R.color.qGreyLightest)
    }
    private val defaultNormalHeight by lazy {
        resources.getDimensionPixelSize(R.dimen.mini_player_height)
    }
    private val collapsedHeight by lazy {
        resources.getDimensionPixelSize(R.dimen.collapsed_mini_player_height)
    }

    private var collapsed = false
    private var maxHeight = 0
    private var heightAnimator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.mini_player_view, this, true)
        setBackgroundResource(R.color.miniPlayerBackground)
        refreshTextBackgrounds()
        findViewById<QPlayButton>(ResourceIds.playButton).setOnClickListener {
            togglePlayPauseListener?.invoke()
        }
    }

    fun setNowPlayingInfo(info: Channel?) {
        // With no channel or track the source is null, and Picasso then shows the placeholder
        // drawable.
        Picasso.get().load(info?.track?.sourceId).placeholder(R.drawable.avatar_studio_placeholder)
            .error(R.drawable.avatar_studio_placeholder)
            .transform(RoundedTransformation(resources.getDimension(R.dimen.default_corner_radius)))
            .fit().centerCrop().into(findViewById<ImageView>(ResourceIds.trackImage))
        findViewById<TextView>(ResourceIds.channelTitle).text = info?.channelName ?: ""
        // The badge shows the edition position, so position 3 appears as "#3", and it is hidden
        // when the track has no edition.
        info?.track?.edition?.let {
            findViewById<TextView>(ResourceIds.editionPositionBadge).apply {
                text = "#${it.position}"
                visibility = View.VISIBLE
            }
        } ?: run {
            findViewById<TextView>(ResourceIds.editionPositionBadge).visibility = View.GONE
        }
        findViewById<TextView>(ResourceIds.songTitle).text = info?.track?.songTitle ?: ""
        findViewById<TextView>(ResourceIds.artistName).text = info?.track?.artistName ?: ""
        refreshTextBackgrounds()
    }

    /**
     * Each invalidate also reapplies the height for the current collapsed state and the channel
     * title visibility, so a redraw brings the layout back in line with the flag.
     */
    override fun invalidate() {
        super.invalidate()
        updateLayoutHeight()
        findViewById<TextView>(ResourceIds.channelTitle).visibility = if (collapsed) View.GONE else View.VISIBLE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the tallest height seen, since a collapse lowers h but never this value;
        // normalHeight then returns the bar to that size, e.g. max(80, 64) = 80px.
        maxHeight = max(maxHeight, h)
    }

    fun expand(animated: Boolean = true) {
        // Repeated calls do nothing. The flag is set before animating, so an invalidate during the
        // animation already uses the new state.
        if (!collapsed) {
            return
        }
        collapsed = false
        // Cancels a fade left running by an earlier expand or collapse, so its end action cannot
        // flip the title visibility back.
        findViewById<LinearLayout>(ResourceIds.textContainer).animate().cancel()
        if (animated) {
            animateHeight(normalHeight, true)
            // Fades the text out over 150ms, switches the title while it is invisible, then fades
            // back in, so the change in text does not jump.
            findViewById<LinearLayout>(ResourceIds.textContainer).animate().setDuration(150).alpha(0f)
                .withEndAction {
                    findViewById<TextView>(ResourceIds.channelTitle).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ResourceIds.textContainer).animate().setDuration(150).alpha(1f)
                }
        } else {
            animateHeight(normalHeight, false)
            findViewById<LinearLayout>(ResourceIds.textContainer).alpha = 1f
            findViewById<TextView>(ResourceIds.channelTitle).visibility = View.VISIBLE
        }
    }

    fun collapse(animated: Boolean = true) {
        if (collapsed) {
            return
        }
        collapsed = true
        findViewById<LinearLayout>(ResourceIds.textContainer).animate().cancel()
        if (animated) {
            animateHeight(collapsedHeight, true)
            findViewById<LinearLayout>(ResourceIds.textContainer).animate().setDuration(150).alpha(0f)
                .withEndAction {
                    findViewById<TextView>(ResourceIds.channelTitle).visibility = View.GONE
                    findViewById<LinearLayout>(ResourceIds.textContainer).animate().setDuration(150).alpha(1f)
                }
        } else {
            animateHeight(collapsedHeight, false)
            findViewById<LinearLayout>(ResourceIds.textContainer).alpha = 1f
            findViewById<TextView>(ResourceIds.channelTitle).visibility = View.GONE
        }
    }

    private fun refreshTextBackgrounds() {
        setBackground(findViewById<TextView>(ResourceIds.channelTitle))
        setBackground(findViewById<TextView>(ResourceIds.songTitle))
        setBackground(findViewById<TextView>(ResourceIds.artistName))
    }

    private fun updateLayoutHeight() {
        // Writes into the existing params object without reassigning it, and only when the current
        // height differs from the target.
        val targetHeight = if (collapsed) collapsedHeight else normalHeight
        if (height != targetHeight) {
            layoutParams.height = targetHeight
        }
    }

    private fun animateHeight(height: Int, animated: Boolean) {
        heightAnimator?.cancel()
        if (!animated) {
            // Reassigning layoutParams, rather than only changing the field, makes the view
            // request a new layout with the new height.
            layoutParams = layoutParams.apply { this.height = height }
            return
        }
        // Runs from the current height to the target and writes each frame's value into the
        // params. The animator is kept so the next call can cancel it.
        heightAnimator = ValueAnimator.ofInt(getHeight(), height).apply {
            addUpdateListener { valueAnimator -> layoutParams = layoutParams.apply {
                this.height = valueAnimator.animatedValue as Int
            } }
        }.also { animator -> animator?.start() }
    }

    /**
     * Never below the dimension resource, even before any layout while maxHeight is still 0.
     */
    private val normalHeight: Int
        get() = Math.max(maxHeight, defaultNormalHeight)

    private fun setBackground(textView: TextView) {
        // Empty or null text gets the loading colour, so the line shows as a placeholder block.
        // Filled text gets the transparent default.
        if (textView.text.isNullOrEmpty()) {
            textView.setBackgroundColor(loadingBackground)
        } else {
            textView.setBackgroundColor(defaultBackground)
        }
    }
}
