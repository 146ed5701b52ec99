package trackdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import app.di.Status
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNotLoggedInDialog
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.RatingView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One track: its cover, title and artist, and thumbs up/down to rate it. The rating shown is the
 * stored one; a tap sends the new rating, and a failed send shows why and falls back to the stored
 * rating.
 */
class TrackDetailFragment : BaseMiniPlayerFragment() {

    private val viewModel by viewModel<RatingViewModel>()

    override val miniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cover moves in from the list with the shared element transition.
        sharedElementEnterTransition = RatingTransitions()
        arguments?.getParcelable<PlayerTrack>(ARG_TRACK)?.let(viewModel::setTrack)
            ?: throw IllegalArgumentException("TrackDetailFragment needs a track; use newInstance(track)")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_track_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(R.id.trackDetailBack).setOnClickListener { activity?.onBackPressed() }

        val ratingView = view.findViewById<RatingView>(R.id.trackDetailRating)
        ratingView.onRateListener = { viewModel.rateTrack(it) }
        ratingView.show(false)

        viewModel.getTrack().observe(viewLifecycleOwner, Observer { track ->
            view.findViewById<TextView>(R.id.trackDetailTitle).text = track.songTitle
            view.findViewById<TextView>(R.id.trackDetailArtist).text = track.artistName
            val cover = view.findViewById<ImageView>(R.id.trackDetailCover)
            val coverUrl = track.coverUrl ?: track.thumbnailUrl
            if (coverUrl.isNullOrEmpty()) {
                cover.setImageDrawable(null)
            } else {
                Picasso.get().load(coverUrl).into(cover)
            }
        })

        // A failed fetch gives null, shown as no rating.
        viewModel.getTrackRating().observe(viewLifecycleOwner, Observer { trackRating ->
            ratingView.rating = trackRating?.second ?: Rating.NONE
        })

        viewModel.getRatingState().observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status != Status.ERROR) return@Observer
            // The event is handled once, so a recreated view does not show the dialog again.
            resource.data?.getContentIfNotHandled() ?: return@Observer
            when (resource.error) {
                NotSignedInException -> activity?.showNotLoggedInDialog()
                NoNetworkException -> activity?.showNoNetworkDialog()
                else -> activity?.showGeneralErrorDialog()
            }
        })
    }

    companion object {
        private const val ARG_TRACK = "nl.teltetro.app.TRACK"

        fun newInstance(track: PlayerTrack): TrackDetailFragment = TrackDetailFragment().apply {
            arguments = bundleOf(ARG_TRACK to track)
        }
    }
}
