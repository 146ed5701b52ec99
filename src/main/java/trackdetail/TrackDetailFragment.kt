/*
 * Shows one PlayerTrack, which newInstance puts in the arguments and onCreate hands to
 * RatingViewModel; onViewCreated then binds the title, cover and rating views to that view model's
 * LiveData. The Spotify button drives SpotifyViewModel through events: a tap asks to add the
 * track, the linked answer either adds it or opens Spotify's sign-in, and onActivityResult passes
 * the sign-in result back so a successful link adds the track. Every observer uses
 * viewLifecycleOwner, so updates stop when the view is destroyed, and one-shot events are consumed
 * with getContentIfNotHandled.
 */
package trackdetail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.di.Status
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNotLoggedInDialog
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.squareup.picasso.Picasso
import nl.teltetro.app.R
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.RatingView
import nl.teltetro.ui.base.SpotifyViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One track: its cover, title and artist, and thumbs up/down to rate it. The rating shown is the
 * stored one; a tap sends the new rating, and a failed send shows why and falls back to the stored
 * rating.
 */
class TrackDetailFragment : BaseMiniPlayerFragment() {

    /**
     * Koin provides both view models scoped to this fragment, so they outlive a recreated view.
     */
    private val viewModel by viewModel<RatingViewModel>()
    private val spotifyViewModel by viewModel<SpotifyViewModel>()

    override val miniPlayerState = MiniPlayerState.SHOW_COLLAPSED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cover moves in from the list with the shared element transition.
        sharedElementEnterTransition = RatingTransitions()
        // Arguments survive recreation, so the track is set again each time; a fragment made
        // without newInstance has no track and throws here.
        arguments?.getParcelable<PlayerTrack>(ARG_TRACK)?.let(viewModel::setTrack)
            ?: throw IllegalArgumentException("TrackDetailFragment needs a track; use newInstance(track)")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_track_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back goes through the activity's own back handling, the same as the system back key.
        view.findViewById<ImageButton>(R.id.trackDetailBack).setOnClickListener { activity?.onBackPressed() }

        val ratingView = view.findViewById<RatingView>(R.id.trackDetailRating)
        // The view only reports the chosen Rating; failures come back through getRatingState
        // below.
        ratingView.onRateListener = { viewModel.rateTrack(it) }
        ratingView.show(false)

        // Fires at once with the current track and again on each change.
        viewModel.getTrack().observe(viewLifecycleOwner, Observer { track ->
            view.findViewById<TextView>(R.id.trackDetailTitle).text = track.songTitle
            view.findViewById<TextView>(R.id.trackDetailArtist).text = track.artistName
            val cover = view.findViewById<ImageView>(R.id.trackDetailCover)
            // Thumbnail is used only when coverUrl is null; an empty coverUrl does not fall back
            // and clears the image, as do both being null, so an earlier cover never stays.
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

        observeSpotify(view)

        // Only errors are handled here; the shown rating itself follows getTrackRating.
        viewModel.getRatingState().observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status != Status.ERROR) return@Observer
            // The event is handled once, so a recreated view does not show the dialog again.
            resource.data?.getContentIfNotHandled() ?: return@Observer
            // Both exceptions are matched by equality as single instances; any other error, null
            // included, gets the general dialog.
            when (resource.error) {
                NotSignedInException -> activity?.showNotLoggedInDialog()
                NoNetworkException -> activity?.showNoNetworkDialog()
                else -> activity?.showGeneralErrorDialog()
            }
        })
    }

    /**
     * "Add to Spotify" adds the track to the member's Spotify likes; a member whose account is not
     * linked yet links it first through Spotify's sign-in, then the track is added. While linked,
     * "Unlink Spotify" asks and unlinks.
     */
    private fun observeSpotify(view: View) {
        val addButton = view.findViewById<TextView>(R.id.trackDetailSpotify)
        val unlinkButton = view.findViewById<TextView>(R.id.trackDetailSpotifyUnlink)
        // Reads the track when tapped, so a missing track passes a null selectorCode.
        val addTrack = { spotifyViewModel.addTrack(viewModel.getTrack().value?.selectorCode) }
        addButton.setOnClickListener { addTrack() }
        // false asks first; the dialog's confirm button below calls it with true.
        unlinkButton.setOnClickListener { spotifyViewModel.unlinkSpotify(false) }

        // Without data the state is null: unlink hidden, add enabled. The label goes back to "add"
        // only on DISCONNECTED, so an "added" label stays while connected.
        spotifyViewModel.getSpotifyData().observe(viewLifecycleOwner, Observer { resource ->
            val state = resource.data?.connectionState
            unlinkButton.isVisible = state == SpotifyViewModel.ConnectionState.CONNECTED
            addButton.isEnabled = state != SpotifyViewModel.ConnectionState.CONNECTING
            if (state == SpotifyViewModel.ConnectionState.DISCONNECTED) addButton.setText(R.string.spotify_add)
        })
        // The server's answer whether the account is linked: if so the track is added, if not
        // Spotify's sign-in is opened.
        spotifyViewModel.getSpotifyLinked().observe(viewLifecycleOwner, Observer { event ->
            when (event.getContentIfNotHandled()) {
                true -> addTrack()
                false -> openSpotifyLogin()
                // Null means another observer already took the event.
                null -> Unit
            }
        })
        // Completes the sign-in path: once linked, the waiting track is added.
        spotifyViewModel.getSpotifyLinkSuccess().observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { addTrack() }
        })
        spotifyViewModel.getShowSpotifyPrompt().observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { activity?.showNotLoggedInDialog() }
        })
        spotifyViewModel.getShowSpotifyUnlinkPrompt().observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // Cancel just closes the dialog; nothing is unlinked.
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.spotify_unlink_question)
                    .setPositiveButton(R.string.spotify_unlink) { _, _ -> spotifyViewModel.unlinkSpotify(true) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
        })
        // Only SUCCESS relabels; loading and error leave the button as it is.
        spotifyViewModel.getCurrentTrackUri().observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status == Status.SUCCESS) addButton.setText(R.string.spotify_added)
        })
        spotifyViewModel.getSpotifyError().observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { activity?.showGeneralErrorDialog() }
        })
    }

    private fun openSpotifyLogin() {
        // An authorization code request with the view model's scopes; Spotify returns to the given
        // redirect URI.
        val request = AuthorizationRequest.Builder(SPOTIFY_CLIENT_ID, AuthorizationResponse.Type.CODE, SPOTIFY_REDIRECT_URI)
            .setScopes(SpotifyViewModel.spotifyScopes)
            .build()
        // Started from the fragment, so the result reaches this fragment's onActivityResult under
        // SPOTIFY_REQUEST_CODE.
        startActivityForResult(AuthorizationClient.createLoginActivityIntent(requireActivity(), request), SPOTIFY_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to super.
        if (requestCode == SPOTIFY_REQUEST_CODE) {
            // getResponse also turns a cancelled or failed sign-in into a response, and the view
            // model decides what follows.
            spotifyViewModel.handleAuthResponse(AuthorizationClient.getResponse(resultCode, data))
        }
    }

    companion object {
        private const val ARG_TRACK = "nl.teltetro.app.TRACK"
        private const val SPOTIFY_REQUEST_CODE = 1138
        private const val SPOTIFY_CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID"
        private const val SPOTIFY_REDIRECT_URI = "teltetro://spotify-callback"

        /**
         * The only way to create this fragment with its required track.
         */
        fun newInstance(track: PlayerTrack): TrackDetailFragment = TrackDetailFragment().apply {
            arguments = bundleOf(ARG_TRACK to track)
        }
    }
}
