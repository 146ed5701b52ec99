/*
 * A vertical LinearLayout that inflates view_mgp and shows a two-song vote, a finished teaser with
 * a listen button, or nothing, depending on mgpData.viewState. Assigning mgpData runs
 * updateVisibility, which toggles the containers, sets the status title, binds both song views and
 * the messages, and loads the header image with Picasso. The first styleable attribute picks a
 * timeline or player layout at construction, and that layoutMode decides whether the header,
 * divider and finished container appear. A song click marks both song views at once, sends a
 * VoteClickEvent to onClickListener and logs a poll_vote analytics event. The listen button sends
 * a StartRadioClickEvent carrying the station id.
 */
package nl.teltetro.ui.mgp

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.util.resizeCompoundDrawables
import app.util.tintCompoundDrawables
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.view_mgp.*
import nl.teltetro.analytics.AnalyticsContentObject
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.ContentType
import nl.teltetro.app.R
import nl.teltetro.data.mgp.Messages
import nl.teltetro.data.mgp.MgpData
import nl.teltetro.data.mgp.MgpViewState
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Custom view to show a mgp vote
 */
class MgpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), KoinComponent {
    /**
     * Injected lazily through Koin, so the tracker is first resolved on the first vote.
     */
    private val analyticsTracker by inject<AnalyticsTracker>()

    /** Callback triggered when clicking on a song (or the listen now btn) */
    var onClickListener: (MgpHolder) -> Unit = {}

    /**
     * The initializer writes the backing field without running the setter, so init calls
     * updateVisibility itself; later assignments redraw the whole view.
     */
    var mgpData: MgpData = MgpData(0, MgpViewState.HIDDEN, "teltetro_nl")
        set(value) {
            field = value
            updateVisibility()
        }

    /**
     * Stays null when the attribute is absent or unrecognised; header, divider and finished
     * container then stay GONE in every state.
     */
    private var layoutMode: MgpTab? = null

    init {
        orientation = VERTICAL

        LayoutInflater.from(context).inflate(R.layout.view_mgp, this, true)

        // The song states are set here before any new data arrives; the next mgpData assignment
        // recomputes them from userVote.
        val firstOptionClick = { trackId: Long ->
            onClickListener(VoteClickEvent(trackId))
            firstOptionSongView.setViewState(MgpVoteState.VOTED_FOR)
            secondOptionSongView.setViewState(MgpVoteState.VOTED_AGAINST)

            sendVoteEvent(firstOptionSongView.song?.title)
        }
        firstOptionSongView.onClickListener = firstOptionClick

        val secondOptionClick = { trackId: Long ->
            onClickListener(VoteClickEvent(trackId))
            firstOptionSongView.setViewState(MgpVoteState.VOTED_AGAINST)
            secondOptionSongView.setViewState(MgpVoteState.VOTED_FOR)

            sendVoteEvent(secondOptionSongView.song?.title)
        }
        secondOptionSongView.onClickListener = secondOptionClick

        // This runs before layoutMode is read from the attributes, so this first pass sees
        // layoutMode as null; with the default HIDDEN state every container is hidden anyway.
        updateVisibility()

        // The TypedArray must be recycled, which happens after the when below.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.MgpView, defStyleAttr, 0)

        // first attribute of R.styleable.MgpView
        val tabIndex = attributes.getInt(0, -1)
        // The XML integer is matched against MgpTab ordinals, so reordering MgpTab's constants
        // changes which layout a given value selects; a missing attribute yields -1 and falls to
        // else.
        when (tabIndex) {
            MgpTab.TIMELINE.ordinal -> {
                layoutMode = MgpTab.TIMELINE
                applyTimelineLayout()
            }
            MgpTab.PLAYER.ordinal -> {
                layoutMode = MgpTab.PLAYER
                applyPlayerLayout()
            }
            else -> {
                layoutMode = null
            }
        }

        attributes.recycle()
    }

    private fun updateSongViews() {
        // getOrNull passes null to setSong when fewer than two tracks exist instead of throwing.
        val trackZero = mgpData.tracks.getOrNull(0)
        val trackOne = mgpData.tracks.getOrNull(1)
        firstOptionSongView.setSong(trackZero)
        secondOptionSongView.setSong(trackOne)
        when (mgpData.viewState) {
            MgpViewState.VOTING -> {
                firstOptionSongView.setViewState(MgpVoteState.NORMAL)
                secondOptionSongView.setViewState(MgpVoteState.NORMAL)
            }
            MgpViewState.VOTED -> {
                // A view is VOTED_FOR only if its track id equals userVote; for example, a
                // userVote equal to the second track's id gives VOTED_AGAINST here and VOTED_FOR
                // below.
                firstOptionSongView.setViewState(if (trackZero?.id == mgpData.userVote) MgpVoteState.VOTED_FOR else MgpVoteState.VOTED_AGAINST)
                secondOptionSongView.setViewState(if (trackOne?.id == mgpData.userVote) MgpVoteState.VOTED_FOR else MgpVoteState.VOTED_AGAINST)
            }
            MgpViewState.VOTING_ROUND_ENDED -> {
                // Whole track objects are compared with ==, so the result follows the equality of
                // the track type.
                firstOptionSongView.setViewState(if (trackZero == mgpData.winner) MgpVoteState.WON else MgpVoteState.LOST)
                secondOptionSongView.setViewState(if (trackOne == mgpData.winner) MgpVoteState.WON else MgpVoteState.LOST)
            }
            else -> Unit // do nothing
        }
    }

    /**
     * HIDDEN, FINISHED and any other state give an empty string; the result is also used as
     * analytics text.
     */
    private fun getStatusText(viewState: MgpViewState): String {
        return when (viewState) {
            MgpViewState.VOTING -> resources.getString(R.string.mgp_vote_for_next_song)
            MgpViewState.VOTED -> resources.getString(R.string.mgp_thanks_for_voting)
            MgpViewState.VOTING_ROUND_ENDED -> resources.getString(R.string.mgp_the_next_song_is)
            else -> ""
        }
    }

    /**
     * Whatever the state, bindMessages and loadHeaderImage run afterwards, even when everything is
     * hidden.
     */
    private fun updateVisibility() {
        when (mgpData.viewState) {
            MgpViewState.HIDDEN -> {
                // Here we hide whole view
                headerImage.visibility = View.GONE
                runningContainer.visibility = View.GONE
                finishedContainer.visibility = View.GONE
                mgpBottomDivider.visibility = View.GONE
            }
            MgpViewState.FINISHED -> {
                // In FINISHED, only timeline mode shows anything; player or unset mode hides all
                // four parts.
                mgpBottomDivider.visibility =  if (layoutMode == MgpTab.TIMELINE) View.VISIBLE else View.GONE
                headerImage.visibility = if (layoutMode == MgpTab.TIMELINE) View.VISIBLE else View.GONE
                finishedContainer.visibility = if (layoutMode == MgpTab.TIMELINE) View.VISIBLE else View.GONE
                runningContainer.visibility = View.GONE
            }
            MgpViewState.VOTING, MgpViewState.VOTED, MgpViewState.VOTING_ROUND_ENDED -> {
                mgpBottomDivider.visibility =  if (layoutMode == MgpTab.TIMELINE) View.VISIBLE else View.GONE
                headerImage.visibility = if (layoutMode == MgpTab.TIMELINE) View.VISIBLE else View.GONE
                runningContainer.visibility = View.VISIBLE
                finishedContainer.visibility = View.GONE
                // The title and song views are refreshed only in the three running states, so they
                // keep their old content while hidden or finished.
                runningTitleLabel.text = getStatusText(mgpData.viewState)
                updateSongViews()
            }
            else -> Unit
        }
        bindMessages(mgpData.stationId, mgpData.messages, mgpData.buttonColor)
        loadHeaderImage()
    }

    /**
     * fit and centerCrop scale the image to headerImage's laid-out size; the grey colour shows
     * until loading completes.
     */
    private fun loadHeaderImage() {
        Picasso.get()
                .load(mgpData.images?.formattedHeader)
                .placeholder(R.color.qGreyLightest)
                .fit()
                .centerCrop()
                .into(headerImage)
    }

    /**
     * A null messages object blanks all three texts. The click listener is set again on every
     * call, so it always sends the current stationId.
     */
    private fun bindMessages(stationId: String, messages: Messages?, colorInt:Int?) {
        finishedDescriptionLabel.text = messages?.mgpFinished
        finishedTitleLabel.text = messages?.teaser
        listenToButton.text = messages?.button
        listenToButton.resizeCompoundDrawables(R.dimen.icon_size_xlarge)
        listenToButton.tintCompoundDrawables(R.color.qWhite)
        listenToButton.setOnClickListener { onClickListener.invoke(StartRadioClickEvent(stationId)) }
        // The tint applies only when a colour is given; a null colour leaves any filter set by an
        // earlier call in place.
        if(colorInt!=null) listenToButton.background.setColorFilter(PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN))
    }

    /**
     * This edits layout params already set by the inflated layout; it is called once, from init.
     */
    private fun applyPlayerLayout() {
        (firstOptionSongView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                resources.getDimensionPixelSize(R.dimen.spacing_default),
                resources.getDimensionPixelSize(R.dimen.player_mgp_top_spacing),
                resources.getDimensionPixelSize(R.dimen.spacing_default),
                0)
        firstOptionSongView.setCoverSize(R.dimen.player_mgp_song_cover_size)
        viewInBetweenSongs.layoutParams.height = resources.getDimensionPixelSize(R.dimen.player_mgp_songs_spacing)

        (secondOptionSongView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                resources.getDimensionPixelSize(R.dimen.spacing_default),
                0,
                resources.getDimensionPixelSize(R.dimen.spacing_default),
                resources.getDimensionPixelSize(R.dimen.player_mgp_top_spacing))
        secondOptionSongView.setCoverSize(R.dimen.player_mgp_song_cover_size)

        val textSize = resources.getDimension(R.dimen.player_mgp_title_textsize)
        // getDimension returns pixels, so dividing by density gives the value passed as SP; for
        // example, 24px at density 2 becomes 12sp, which renders as 24px at font scale 1 and as
        // 36px at 1.5.
        val textSizeSp = textSize / resources.displayMetrics.density
        runningTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeSp)
        runningTitleLabel.gravity = Gravity.CENTER
    }

    /**
     * Mirrors applyPlayerLayout with timeline dimensions, and left-aligns the title instead of
     * centring it.
     */
    private fun applyTimelineLayout() {
        (firstOptionSongView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                resources.getDimensionPixelSize(R.dimen.timeline_default_spacing),
                resources.getDimensionPixelSize(R.dimen.timeline_xsmall_spacing),
                resources.getDimensionPixelSize(R.dimen.timeline_default_spacing),
                0)
        firstOptionSongView.setCoverSize(R.dimen.timeline_mgp_song_cover_size)
        viewInBetweenSongs.layoutParams.height = resources.getDimensionPixelSize(R.dimen.timeline_default_spacing)

        (secondOptionSongView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                resources.getDimensionPixelSize(R.dimen.timeline_default_spacing),
                0,
                resources.getDimensionPixelSize(R.dimen.timeline_default_spacing),
                resources.getDimensionPixelSize(R.dimen.timeline_small_bottom_spacing))
        secondOptionSongView.setCoverSize(R.dimen.timeline_mgp_song_cover_size)
        val textSize = resources.getDimension(R.dimen.timeline_mgp_title_textsize)
        val textSizeSp = textSize / resources.displayMetrics.density
        runningTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeSp)
        runningTitleLabel.gravity = Gravity.LEFT
    }

    /**
     * This runs just after a click but before new data arrives, so viewState is still the
     * pre-click state, usually VOTING; itemName and pollTitle get the same status text, and toInt
     * keeps only the low 32 bits of mgpId.
     */
    private fun sendVoteEvent(voteTitle: String?) {
        val bundle = AnalyticsContentObject(
                itemId = mgpData.mgpId.toInt(),
                itemName = getStatusText(mgpData.viewState),
                contentType = ContentType.CONTEST,
                pollTitle = getStatusText(mgpData.viewState),
                pollOption = voteTitle
        ).toBundle()

        // Logged under the event name poll_vote, with the poll option set to the clicked song's
        // title, which may be null.
        analyticsTracker.logEvent("poll_vote", bundle)
    }

}
