/*
 * Shows one song row with a cover, artist, title, vote progress bar and vote button, styled by a
 * vote state. The vote state and the song sit in properties whose setters call updateViews, so
 * setViewState and setSong each redraw the whole row. updateViews first sets the visibility of the
 * lost overlay, vote button and won image for the state, then reloads the cover and texts from the
 * current song. A tap on the vote button passes the current song's id to onClickListener.
 */
package nl.teltetro.ui.mgp

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.app.R.id as ResourceIds
import nl.teltetro.data.mgp.Song
import nl.teltetro.ui.base.image.RoundedTransformation

class MgpSongView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Any change here re-runs updateViews, which also rebinds the cover, labels and progress from
     * the current song, not just the state views.
     */
    private var voteState: MgpVoteState = MgpVoteState.NORMAL
        set(value) {
            field = value
            updateViews()
        }

    fun setViewState(state: MgpVoteState) {
        voteState = state
    }

    /**
     * Read from resources on first use and then reused for every cover load.
     */
    private val cornerRadius: Float by lazy { resources.getDimension(R.dimen.default_corner_radius) }
    var onClickListener: ((songId: Long) -> Unit)? = null
    /**
     * Setting null still runs updateViews, which then clears both labels and sets the progress bar
     * to 0.
     */
    private var currentSong: Song? = null
        set(value) {
            field = value
            updateViews()
        }
    val song: Song?
        get() = currentSong

    fun setSong(song: Song?) {
        currentSong = song
    }

    init {
        // attachToRoot true adds the layout's children directly to this view; this must run before
        // any findViewById below or in updateViews.
        LayoutInflater.from(context)
            .inflate(R.layout.view_song_mgp, this, true)
        Picasso.get().load("https://emojipedia-us.s3.dualstack.us-west-1.amazonaws.com/thumbs/240/apple/129/party-popper_1f389.png").fit().centerInside().into(findViewById<ImageView>(ResourceIds.wonImage))
        // With no song set or no listener, the tap is ignored.
        findViewById<ImageButton>(ResourceIds.voteButton).setOnClickListener {
            song?.let { onClickListener?.invoke(it.id) }
        }
        // Animates the visibility changes that updateViews makes when the state switches.
        layoutTransition = LayoutTransition()
    }

    private fun updateViews() {
        // NORMAL and VOTED_FOR differ only in the button's activated flag. WON shows the won
        // image, LOST shows the overlay, and every other listed state hides both.
        when (voteState) {
            MgpVoteState.NORMAL -> {
                findViewById<View>(ResourceIds.lostOverlay).visibility = View.GONE
                findViewById<ImageButton>(ResourceIds.voteButton).apply {
                    visibility = View.VISIBLE
                    isActivated = false
                }
                findViewById<ImageView>(ResourceIds.wonImage).visibility = View.GONE
            }
            MgpVoteState.VOTED_AGAINST -> {
                findViewById<View>(ResourceIds.lostOverlay).visibility = View.GONE
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift.
                findViewById<ImageButton>(ResourceIds.voteButton).visibility = View.INVISIBLE
                findViewById<ImageView>(ResourceIds.wonImage).visibility = View.GONE
            }
            MgpVoteState.VOTED_FOR -> {
                findViewById<View>(ResourceIds.lostOverlay).visibility = View.GONE
                findViewById<ImageButton>(ResourceIds.voteButton).apply {
                    visibility = View.VISIBLE
                    isActivated = true
                }
                findViewById<ImageView>(ResourceIds.wonImage).visibility = View.GONE
            }
            MgpVoteState.WON -> {
                findViewById<View>(ResourceIds.lostOverlay).visibility = View.GONE
                findViewById<ImageButton>(ResourceIds.voteButton).visibility = View.INVISIBLE
                findViewById<ImageView>(ResourceIds.wonImage).visibility = View.VISIBLE
            }
            MgpVoteState.LOST -> {
                findViewById<View>(ResourceIds.lostOverlay).visibility = View.VISIBLE
                findViewById<ImageButton>(ResourceIds.voteButton).visibility = View.INVISIBLE
                findViewById<ImageView>(ResourceIds.wonImage).visibility = View.GONE
            }
            else -> {
            }
        }
        // The cover is rounded with the cached corner radius, then fit and center-cropped to the
        // view's measured size.
        Picasso.get().load(song?.imageUrl)
            .placeholder(R.color.qGreyLightest)
            .transform(RoundedTransformation(getCoverCornerRadius()))
            .fit()
            .centerCrop()
            .into(findViewById<ImageView>(ResourceIds.coverImage))

        findViewById<TextView>(ResourceIds.artistLabel).text = song?.artist
        findViewById<TextView>(ResourceIds.songTitleLabel).text = song?.title
        // With no song or no score, the bar shows 0.
        findViewById<ProgressBar>(ResourceIds.voteProgressBar).progress = song?.scoreValue ?: 0
    }

    private fun getCoverCornerRadius() = cornerRadius

    /**
     * Width and height come from the same dimension resource, so the cover is always square, for
     * example 64dp by 64dp.
     */
    fun setCoverSize(resource: Int) {
        findViewById<ImageView>(ResourceIds.coverImage).layoutParams.height =
            resources.getDimensionPixelSize(resource)
        findViewById<ImageView>(ResourceIds.coverImage).layoutParams.width =
            resources.getDimensionPixelSize(resource)
    }
}
