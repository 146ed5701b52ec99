/*
 * Runs the player screen: a horizontal channel selector, a cover-flow track history whose snapped
 * centre item is the current track, a rating view, a channel header with an inline video player,
 * and an MGP panel. onViewCreated wires the lists and controls in setupRecyclers, then observes
 * LiveData from a fragment-scoped player view model and an activity-shared main view model,
 * turning each value into visibility changes, scrolls and adapter calls. Scrolls, list updates,
 * resume and configuration changes all push into visibilityRelay. Its 250 ms debounced subscriber
 * exists only between onResume and onPause, and it refreshes the paging loader, retries failed
 * loads, updates the titles and loads the centred track's rating. Scroll fixes that need measured
 * views are posted and run only while the fragment is at least STARTED, and the main model's
 * playback state decides whether the header slides out for video or the video is released.
 */
package nl.teltetro.ui.player

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.SnapHelper
import app.util.generateAdUrl
import app.util.getCurrentVolume
import app.util.getPlaybackDevice
import app.util.hideSystemUi
import app.util.showAccount
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showSystemUi
import app.di.Status
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_player.*
import kotlinx.android.synthetic.main.fragment_player.view.videoPlayerView
import nl.teltetro.analytics.AnalyticsAudioObject
import nl.teltetro.analytics.AnalyticsPlayerObject
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.AnalyticsVideoObject
import nl.teltetro.app.R
import nl.teltetro.data.channel.Channel
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.mgp.MgpData
import nl.teltetro.data.mgp.MgpViewState
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.main.PlayerViewModel as MainViewModel
import nl.teltetro.ui.mgp.MgpHolder
import nl.teltetro.ui.mgp.VoteClickEvent
import nl.teltetro.ui.player_view.ActivityInfoCallback
import nl.teltetro.ui.player_view.PlayerState
import nl.teltetro.ui.player_view.QVideoPlayerView
import nl.teltetro.ui.player_view.VideoEvent
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class PlayerFragment : BaseMiniPlayerFragment() {
    /**
     * Shared with the activity, so channel, playback state and video channel are the same values
     * other screens see; playerViewModel below is scoped to this fragment.
     */
    private val mainViewModel: MainViewModel by sharedViewModel()
    private val playerViewModel: PlayerViewModel by viewModel()
    private val analyticsTracker: AnalyticsTracker by inject()

    private var stateSubscription: Disposable? = Disposables.disposed()

    /**
     * Built on first access without synchronization. Its click callback forwards the tapped
     * channel to playerViewModel.selectChannel, and the resulting selected-channel observer does
     * the scrolling and header updates.
     */
    private val channelAdapter by lazy(LazyThreadSafetyMode.NONE) { ChannelListAdapter { channel -> playerViewModel.selectChannel(channel) } }
    private val channelSnapHelper = ChannelSnapHelper()

    /**
     * Feeds trackHistoryRecycler. The LinearSnapHelper below decides which cover counts as centred
     * for currentTrack, ratings and sharing the cover on open.
     */
    private val trackAdapter = PlayerQueueAdapter()
    private val trackSnapHelper = LinearSnapHelper()

    /**
     * Shown in place of the real history only while the initial load is in LOADING. The
     * PagerSnapHelper keeps it resting on one item.
     */
    private val placeholderAdapter = PlaceholderQueueAdapter()
    private val placeholderSnapHelper = PagerSnapHelper()

    /**
     * Layout manager state taken in onPause and handed back in a posted restore from onResume. It
     * is null until the first pause.
     */
    private var savedLayoutState: Parcelable? = null
    private val appContext by lazy { requireContext().applicationContext }

    /**
     * Set by onPause and onConfigurationChanged. Cleared by the debounced handler only after it
     * re-centres during PLAYING_VIDEO, so in other states the flag simply waits.
     */
    private var needsRestoreScroll = false

    /**
     * Every value is a ping, and only its timing matters. The debounce in onResume merges bursts,
     * so a fling that fires dozens of scroll callbacks leads to one refresh.
     */
    private val visibilityRelay = PublishRelay.create<Boolean>()
    private var historySubscription: Disposable? = null
    /**
     * Becomes true after the first successful alignment. Nothing here sets it back, so the loader
     * width is computed once per fragment instance.
     */
    private var pagingAligned = false

    /**
     * Back-press callback around the header's video player. It is created on first use in
     * onViewCreated, after the synthetic view exists, and is enabled only while full screen is
     * requested.
     */
    private val videoPlayerWrapper by lazy { QVideoPlayerView.BackPressedCallback(videoPlayerView) }

    override val miniPlayerState = BaseMiniPlayerFragment.MiniPlayerState.HIDDEN
    override val translucent = true

    /**
     * Set when the track history still owes a nudge after scrolling to a track; cleared once the
     * nudge ran while started.
     */
    private var scrollPending = false

    /**
     * Sizes the paging loader so it fills the space from the list's left edge up to the centred
     * cover's left edge. For example, a list 1080 px wide and a cover 400 px wide give 540 - 200 =
     * 340 px.
     */
    private fun alignTrackPaging() {
        if (pagingAligned) return
        val holder = trackSnapHelper.findSnapViewHolder<TrackViewHolder>(trackHistoryRecycler)
        // No centred holder yet, for example before the first layout: it returns without setting
        // pagingAligned, so the next updatePagingLoader call tries again.
        if (holder == null) return else {
            val coverWidth = holder.coverArt.width
            val params = trackPagingLoader.layoutParams as ConstraintLayout.LayoutParams
            params.width = trackHistoryRecycler.width / 2 - coverWidth / 2
            trackPagingLoader.layoutParams = params
            pagingAligned = true
        }
    }

    // View holder of the item the snap helper currently centres, if any.
    private fun <T : RecyclerView.ViewHolder> SnapHelper.findSnapViewHolder(recyclerView: RecyclerView): T? {
        val snapView = findSnapView(recyclerView.layoutManager) ?: return null
        return recyclerView.getChildViewHolder(snapView) as? T
    }

    /**
     * Snaps the track history onto its nearest item. The instant path jumps by the snap helper's
     * horizontal distance. If the recycler, snap view, layout manager or distance is missing, it
     * falls back to a smooth 1 px scroll. That scroll ends in the idle state, and there the
     * attached LinearSnapHelper performs its own snap.
     */
    private fun scrollToCenteredTrack(smooth: Boolean = false) {
        if (smooth) {
            trackHistoryRecycler?.smoothScrollBy(-1, 0)
        } else {
            trackHistoryRecycler?.let {
                trackSnapHelper.findSnapView(it.layoutManager)?.let {
                    trackHistoryRecycler.layoutManager?.let { layoutManager ->
                        val dist = trackSnapHelper.calculateDistanceToFinalSnap(layoutManager, it)
                        if (dist != null && dist.isNotEmpty()) {
                            trackHistoryRecycler?.scrollBy(dist[0], 0)
                            // Skips the smooth fallback below once the direct jump has been made.
                            return
                        }
                    }
                }
            }
            scrollToCenteredTrack(true)
        }
    }

    /**
     * Reads the PlayerTrack stored as the snapped view's tag. It is null when nothing is snapped
     * or the tag holds no PlayerTrack, and recycled views have their tag cleared in
     * setupRecyclers.
     */
    private val currentTrack: PlayerTrack?
        get() = trackHistoryRecycler?.let {
            trackSnapHelper.findSnapView(it.layoutManager)?.tag as? PlayerTrack
        }

    /**
     * Yields -1 when the recycler is missing or its layout manager is not a
     * CoverFlowLayoutManager. Otherwise that manager's findFirstVisibleItemPosition value is used
     * as the centred index, and the click listener and track-change observer treat -1 as "not
     * found".
     */
    private val centeredPosition: Int
        get() = trackHistoryRecycler.let { (it?.layoutManager as? CoverFlowLayoutManager)?.findFirstVisibleItemPosition() ?: -1 }

    /**
     * LOADING and PLAYING_AUDIO map to the radio icon with the live-audio label. Every other state
     * maps to the webcam icon with the live-video label.
     */
    private fun mapStateToIcon(it: PlaybackState): Pair<Int, Int> = when (it) {
            PlaybackState.LOADING, PlaybackState.PLAYING_AUDIO -> R.drawable.icon_radio to R.string.listen_live_audio
            else -> R.drawable.icon_webcam to R.string.view_live_video
        }

    /**
     * Only vote clicks act, passing the MGP item id to the view model. Any other MgpHolder event
     * is ignored.
     */
    private fun handleMgpEvent(mgpEvent: MgpHolder) {
        when (mgpEvent) {
            is VoteClickEvent -> playerViewModel.vote(mgpEvent.id)
            else -> {}
        }
    }

    /**
     * Fades the paging loader in only when a load-more is running and the list's first visible
     * position is 0. In any other case it hides the loader at once.
     */
    private fun updatePagingLoader() {
        val atBeginning =
            (trackHistoryRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0
        if (loading && atBeginning) {
            alignTrackPaging()
            // Cancels any running fade first, so an earlier animation cannot overwrite the alpha
            // this branch sets.
            trackPagingLoader.animate().cancel()
            trackPagingLoader.animate().alpha(1f).withStartAction {
                trackPagingLoader.visibility = View.VISIBLE
            }
        } else {
            trackPagingLoader.animate().cancel()
            trackPagingLoader.alpha = 0f
            trackPagingLoader.visibility = View.GONE
        }
    }

    /**
     * Mirrors whether the load-more state is LOADING. It is written by the load-more observer and
     * read by updatePagingLoader.
     */
    private var loading = false

    /**
     * Called once from onViewCreated, before any observer is registered, so adapters, layout
     * managers, snap helpers and listeners exist when the first LiveData values arrive.
     */
    private fun setupRecyclers() {
        channelRecycler.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

            adapter = channelAdapter

            // With change animations off, rebinding a channel item after a selection or playback
            // change swaps its content without the default crossfade.
            itemAnimator?.let { (it as? SimpleItemAnimator)?.supportsChangeAnimations = false }

            channelSnapHelper.attachToRecyclerView(channelRecycler)
        }

        trackHistoryRecycler.apply {
            itemAnimator?.let { (it as? SimpleItemAnimator)?.supportsChangeAnimations = false }
            setHasFixedSize(true)
            layoutManager = CoverFlowLayoutManager(requireContext())
            adapter = trackAdapter
            trackSnapHelper.attachToRecyclerView(trackHistoryRecycler)
            // Each scroll callback pings visibilityRelay. The rating view is hidden as soon as the
            // list leaves the idle state, and the centred track's rating is requested again once
            // it is idle.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    visibilityRelay.accept(true)
                    ratingView?.let {
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            // Stays true until the hide animation calls back. During that window
                            // onScrolled shifts the rating view with the content, so a 12 px
                            // scroll (dx 12) lowers translationX by 12.
                            animatingRating = true
                            it.hide {
                                animatingRating = false
                            }
                        } else {
                            currentTrack?.let { playerViewModel.loadTrackRating(it) }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    visibilityRelay.accept(true)
                    ratingView?.takeIf { animatingRating }?.apply {
                        translationX -= dx
                    }
                }
            })

            // Clears the tag on recycle, so a recycled view is never read as currentTrack before
            // it is bound again.
            setRecyclerListener { holder -> holder.itemView.tag = null }
            updateTrackHistoryPadding()
        }

        trackAdapter.apply {
            // Tapping the centred item opens it. Tapping any other item scrolls exactly one item
            // width toward that side, whatever the distance: with item 5 centred, tapping item 3
            // moves one width left, not two.
            setItemClickListener { position, track ->
                val centeredTrackPosition = centeredPosition
                if (centeredTrackPosition == -1) {
                    Timber.w("Centered track could not be located!")
                } else if (position == centeredTrackPosition) {
                    centerTrack(centeredTrackPosition, track)
                } else if (centeredTrackPosition > position) {
                    trackLayoutManager.findViewByPosition(centeredTrackPosition)?.let {
                        // Negative dx scrolls toward earlier positions, so this brings the item
                        // left of the centre into the middle.
                        trackHistoryRecycler.smoothScrollBy(it.width.times(-1), 0)
                    }
                } else if (centeredTrackPosition < position) {
                    trackLayoutManager.findViewByPosition(centeredTrackPosition)?.let {
                        trackHistoryRecycler.smoothScrollBy(it.width, 0)
                    }
                }
            }
            setTrackClickListener { openActiveEdition(it) }
        }

        placeholderTrackHistoryRecycler.apply {
            itemAnimator?.let { (it as? SimpleItemAnimator)?.supportsChangeAnimations = false }
            setHasFixedSize(true)
            layoutManager = CoverFlowLayoutManager(requireContext())
            adapter = placeholderAdapter
            // Returning true consumes every touch, so the user cannot scroll the placeholder list.
            setOnTouchListener { _, _ -> true }

            placeholderSnapHelper.attachToRecyclerView(placeholderTrackHistoryRecycler)
        }

        // Swipes anywhere on the root view are passed to the track history, which scrolls from
        // them.
        rootView.setOnTouchListener { _, event -> trackHistoryRecycler.onTouchEvent(event) }

        playerPlayButton.setOnClickListener {
            // Does nothing when no channel is selected. Otherwise the main model toggles play or
            // pause for the selected channel.
            playerViewModel.getSelectedChannel().value?.let { channel -> mainViewModel.togglePlayPauseForChannel(channel) }
        }
        tvShowButton.setOnClickListener { selectCurrentChannel() }

        ratingView.apply {
            onRateListener = { rating -> currentTrack?.let { playerViewModel.rateTrack(it, rating) } }
            // Drags on the rating view are passed to the track history, so swiping over the rating
            // still scrolls the covers.
            onMoveListener = { trackHistoryRecycler.onTouchEvent(it) }
        }
        errorLayout.onRetry = { playerViewModel.retryInitialLoad() }
        mgpViewLayout.onClickListener = { mgpEvent -> handleMgpEvent(mgpEvent) }
        channelHeader.videoPlayerView.apply {
            // A started video marks the button as playing video, and an ended video switches the
            // button to its loading display.
            setPlayerStateListener { playerState ->
                when (playerState) {
                    PlayerState.PLAYING -> updatePlayButton(PlaybackState.PLAYING_VIDEO)
                    PlayerState.ENDED -> playerPlayButton.showLoading()
                    else -> {}
                }
            }
            setPlayerEventListener { playerEvent -> logEvent(playerEvent) }
            setGetActivityInfoCallback(object : ActivityInfoCallback {
                // Full screen is allowed only when three things hold: the selected channel is the
                // active one, the header video is visible, and playback is PLAYING_VIDEO.
                override fun canEnterFullScreen() =
                    mainViewModel.activeChannel.value?.id == playerViewModel.getSelectedChannel().value?.id && channelHeader.videoPlayerView.visibility == View.VISIBLE && mainViewModel.uiState.value == PlaybackState.PLAYING_VIDEO

                override fun requestOrientation(orientation: Int, showFullscreen: Boolean) {
                    requireActivity().requestedOrientation = orientation
                    // Full screen goes with the landscape request, the normal UI with portrait.
                    if (showFullscreen) requireActivity().hideSystemUi()
                    else requireActivity().showSystemUi()
                    // The back callback takes back presses only while full screen is shown.
                    // Otherwise they reach the normal dispatcher chain.
                    videoPlayerWrapper.isEnabled = showFullscreen
                }

            })
            setLifecycle(viewLifecycleOwner)
        }
        setupCastButton()
    }

    /**
     * The audio fields are added only when a channel is selected, so the event is logged with
     * player fields alone if none is. The program title comes from the current program info pair.
     */
    private fun logScreenEvent(screenName: String) {
        val audioObjectBundle = Bundle().apply {
            playerViewModel.getSelectedChannel().value?.let { channel ->
                AnalyticsAudioObject(
                    streamUrl = channel.audioUrl,
                    selectorCode = channel.track.selectorCode,
                    trackTitle = channel.track.songTitle,
                    artistName = channel.track.artistName,
                    artistId = null,
                    channelTitle = channel.channelName,
                    programTitle = playerViewModel.getProgramInfo().value?.second?.title
                ).toBundle().let { putAll(it) }
            }
        }

        logAnalytics(screenName, audioObjectBundle)
    }

    /**
     * Channel id and name may be null if no channel is selected. The player fields and, for error
     * events only, the error message are added in logAnalytics.
     */
    private fun logEvent(
        player: VideoEvent
    ) {
        val channel = playerViewModel.getSelectedChannel().value
        val videoObjectBundle = Bundle().apply {
            putAll(AnalyticsVideoObject(channel?.id, channel?.channelName).toBundle())
        }
        logAnalytics(
            player.eventName,
            videoObjectBundle,
            (player as? VideoEvent.Error)?.error?.message
        )
    }

    /**
     * Opens the track with the snapped cover as a shared element named "cover". With no snapped
     * holder the shared list is null, and the track opens without the transition.
     */
    private fun centerTrack(centeredTrackPosition: Int, track: PlayerTrack) {
        val sharedViews = trackHistoryRecycler.let {
            val view =
                (trackSnapHelper.findSnapViewHolder<TrackViewHolder>(it))?.coverArt ?: return@let null

            ViewCompat.setTransitionName(view, "cover")
            listOf(androidx.core.util.Pair.create<View, String>(view, "cover"))
        }

        (activity as MainActivity?)?.openTrack(
            track, sharedViews
        )
    }

    /**
     * Does nothing unless the track has an edition. Otherwise it builds a web address ending in
     * app/editions/<editionId> and opens it titled with the edition's display name.
     */
    private fun openActiveEdition(track: PlayerTrack?) {
        track?.edition?.let { edition ->
            val editionUrl = Uri.parse("https://radio-app.example")
                .buildUpon()
                .appendPath("app")
                .appendPath("editions")
                .appendPath(edition.editionId.toString()).build().toString()
            (activity as? MainActivity)?.openWebPage(editionUrl, edition.displayName)
        }
    }

    /**
     * Used by the track click listener to find the centred item's view, whose width sets how far
     * to scroll.
     */
    private val trackLayoutManager
        get() = trackHistoryRecycler.layoutManager as LinearLayoutManager

    /**
     * Runs from the debounced handler. It retries the initial load only when three things hold:
     * the list shows position 0, the last load-more ended in ERROR, and the list is idle.
     */
    private fun refreshOnError() {
        val atStart =
            (trackHistoryRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0
        val isError =
            (playerViewModel.getLoadMoreState().value)?.status == Status.ERROR
        val idle = trackHistoryRecycler.scrollState == RecyclerView.SCROLL_STATE_IDLE

        if (atStart && isError && idle) {
            playerViewModel.retryInitialLoad()
        }
    }

    /**
     * Slides the channel header out, then re-centres the track and places the rating view half a
     * cover width to the right. It matches slideOutHeader without an end callback.
     */
    private fun animateRatingSlide() {
        channelHeader.slideOut({
            scrollToCenteredTrack(false)

            trackSnapHelper.findSnapViewHolder<TrackViewHolder>(trackHistoryRecycler)?.coverArt?.let {
                ratingView.translationX = it.width / 2f
            }
        })
    }

    private fun updatePlayButton(state: PlaybackState) {
        state.let {
            // The selected channel counts as playing when it equals the active channel or its id
            // matches streamChannelId. Any other channel always shows the play icon.
            if (playerViewModel.getSelectedChannel().value == mainViewModel.activeChannel.value
                || mainViewModel.streamChannelId == playerViewModel.getSelectedChannel().value?.id) {
                // LOADING, PLAYING_AUDIO and PLAYING_VIDEO all show the stop icon.
                when (it) {
                    PlaybackState.LOADING, PlaybackState.PLAYING_AUDIO -> playerPlayButton.showStopIcon()
                    PlaybackState.PLAYING_VIDEO -> playerPlayButton.showStopIcon()
                    // Paused states show the play icon.
                    PlaybackState.AUDIO_PAUSED, PlaybackState.VIDEO_STOPPED -> playerPlayButton.showPlayIcon()
                    else -> playerPlayButton.showPlayIcon()
                }
            } else {
                playerPlayButton.showPlayIcon()
            }
        }
    }

    /**
     * Jumps the placeholder to position 1, then snaps it once layout has run.
     */
    private fun showPlaceholderTrackHistory() {
        placeholderTrackHistoryRecycler.scrollToPosition(1)
        snapPlaceholderTrackHistory()
    }

    private fun scrollToTrack(animate: Boolean) {
        val isPlaceholderQueue = trackHistoryRecycler.adapter is PlaceholderQueueAdapter
        if (isPlaceholderQueue) {
            trackHistoryRecycler.scrollToPosition(1)
            trackHistoryRecycler.post {
                trackHistoryRecycler.scrollBy(-1, 0)
                scrollToCenteredTrack(false)
            }
        } else {
            // True when the paged list has at least one item. With no items there is nothing to
            // scroll to.
            val sizeMoreThanOne = !playerViewModel.getPagedTracks().value.isNullOrEmpty()
            if (sizeMoreThanOne) {
                val successful = playerViewModel.getUpcomingTrack().value?.status == Status.SUCCESS
                // Targets the last adapter position, or one earlier when the upcoming track loaded
                // successfully. With 10 items the target is 8 after a successful upcoming load and
                // 9 otherwise.
                val position = (trackAdapter.itemCount - 1).let { if (successful) it - 1 else it }
                if (animate) {
                    trackHistoryRecycler.smoothScrollToPosition(position)
                } else {
                    // An instant jump cannot snap on its own, so the posted nudge follows it.
                    trackHistoryRecycler.scrollToPosition(position)
                    scrollPending = true
                    nudgeTrackHistory()
                }
            }
        }
    }

    private fun setupCastButton() {
        // Connects the layout's media route button to the cast framework so it can list and select
        // cast devices.
        CastButtonFactory.setUpMediaRouteButton(requireContext(), mMediaRouteButton)
    }

    /**
     * The optional doOnEnd runs when the header slide finishes. PLAYING_VIDEO uses it to start the
     * video only after the header is out of the way.
     */
    private fun slideOutHeader(doOnEnd: () -> Unit = {}) {
        channelHeader.slideOut({
            scrollToCenteredTrack(false)

            trackSnapHelper.findSnapViewHolder<TrackViewHolder>(trackHistoryRecycler)?.coverArt?.let {
                ratingView?.translationX = it.width / 2f
            }
        }, doOnEnd)
    }

    private fun scrollToChannel(channel: Channel) {
        channelRecycler?.let {
            val startPosition = channelAdapter.indexOfChannel(channel.id)
            val startView = it.layoutManager?.findViewByPosition(startPosition)
            // An off-screen channel is smooth-scrolled into view. When a position below 0 has no
            // laid-out view, nothing happens.
            if (startView == null && startPosition >= 0) {
                it.smoothScrollToPosition(startPosition)
            } else if (startView != null) {
                it.layoutManager?.let { layoutManager ->
                    val lastChildIndex = layoutManager.childCount
                    // True only for positions 1 to childCount - 1, where childCount counts
                    // attached child views, not adapter items. With 5 attached views, position 0
                    // gives false, 3 gives true, and 5 gives false.
                    val forward = startPosition in 1..(lastChildIndex - 1)
                    val snapOffsets = channelSnapHelper.calculateSnapOffsets(
                        layoutManager, startView, forward
                    )
                    // Scrolls only if either offset is non-zero, so an already snapped channel
                    // does not start an empty smooth scroll.
                    if (snapOffsets[0] != 0 || snapOffsets[1] != 0) {
                        it.smoothScrollBy(snapOffsets[0], snapOffsets[1])
                    }
                }
            }
        }
    }

    /**
     * Makes the header player visible before playback starts, and passes an ad URL derived from
     * the same video URL.
     */
    private fun playVideo(videoUrl: String) {
        videoPlayerView.visibility = View.VISIBLE
        videoPlayerView.playUrl(
            videoUrl,
            videoUrl.generateAdUrl()
        )
    }

    /**
     * Releases the player and hides it after starting the rating slide, so the header and rating
     * settle while the video disappears.
     */
    private fun hideVideo() {

        animateRatingSlide()

        videoPlayerView.releaseResources()
        videoPlayerView.visibility = View.GONE
    }

    /**
     * Fades in the centred track's title and artist, and clears both fields when no track is
     * centred.
     */
    private fun updateTrackInfo() {
        currentTrack?.let {
            nowPlayingSongTitle.setTextWithFade(it.songTitle)
            nowPlayingArtistName.setTextWithFade(it.artistName)
        } ?: run {
            nowPlayingSongTitle.text = ""
            nowPlayingArtistName.text = ""
        }
    }

    /**
     * Bound to the TV show button. It asks the main model to switch the selected channel to video
     * and does nothing when no channel is selected.
     */
    private fun selectCurrentChannel() {
        val channel = playerViewModel.getSelectedChannel().value
        channel?.let {
            mainViewModel.switchToVideo(it)
        }
    }

    /**
     * True only between the start of a rating hide and its end callback. onScrolled uses it to
     * move the rating view with the content.
     */
    private var animatingRating = false

    /**
     * Writes the player fields into the given bundle, changing it, and then logs. Keys present in
     * both keep the player value, because putAll overwrites.
     */
    private fun logAnalytics(
        event: String, audioObjectBundle: Bundle
        , errorMessage: String? = null
    ) {
        val playerObjectBundle = AnalyticsPlayerObject(
            sessionId = videoPlayerView.currentSessionId,
            fullscreen = videoPlayerView.isFullScreen,
            volume = appContext.getCurrentVolume(),
            playbackDevice = appContext.getPlaybackDevice(),
            errorMessage = errorMessage
        ).toBundle()
        audioObjectBundle.putAll(playerObjectBundle)
        analyticsTracker.logEvent(event, audioObjectBundle)
    }

    /**
     * The debounced subscription is dropped first, so no handler touches views while paused. The
     * layout state is then saved for onResume, and a re-centre is requested for the next debounced
     * run.
     */
    override fun onPause() {
        historySubscription?.dispose()
        playerViewModel.stop()
        savedLayoutState = trackHistoryRecycler.layoutManager?.onSaveInstanceState()
        needsRestoreScroll = true

        super.onPause()
    }

    /**
     * Creates a new debounced subscription, starts the view model, pings the relay, and posts the
     * layout restore. Video playback resumes only when the main model is in PLAYING_VIDEO.
     */
    override fun onResume() {
        super.onResume()

        // Debounce waits 250 ms after the last ping, so ten scroll events 20 ms apart lead to one
        // run. observeOn puts that run on the main thread, where views may be touched.
        historySubscription =  visibilityRelay.debounce(250, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            updatePagingLoader()
            refreshOnError()
            updateTrackInfo()
            // The rating is fetched only when the list is idle and the rating view is not already
            // shown.
            if (trackHistoryRecycler.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (ratingView.visibility != View.VISIBLE) {
                    currentTrack?.let { playerViewModel.loadTrackRating(it) }
                }
            }

            // Re-centring after a pause or configuration change happens only while video plays. In
            // other states needsRestoreScroll stays set.
            if (mainViewModel.uiState.value == PlaybackState.PLAYING_VIDEO) {
                if (needsRestoreScroll) {
                    scrollToCenteredTrack(false)
                    needsRestoreScroll = false
                }
            }
        }
        // The player's MGP frames flow only while the fragment is resumed.
        playerViewModel.start()
        visibilityRelay.accept(true)
        restoreTrackHistoryState()

        if (mainViewModel.uiState.value == PlaybackState.PLAYING_VIDEO) {
            videoPlayerView.resumePlayback()
        }
    }

    /**
     * A playing video is released, hidden and paused in the main model before super.onStop, so it
     * does not keep playing after the screen is stopped.
     */
    override fun onStop() {
        if (videoPlayerView.isVideoPlaying) {
            videoPlayerView.releaseResources()
            videoPlayerView.visibility = View.GONE
            mainViewModel.pausePlayback()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclers()

        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, videoPlayerWrapper)

        playerViewModel.getChannels().observe(viewLifecycleOwner, Observer { channels ->
            when (channels.status) {
                Status.LOADING -> Timber.d("Loading channels")
                Status.SUCCESS -> channels.data?.let {
                    // The channel selector appears only with more than one channel. Otherwise the
                    // history gets vertical padding of a quarter of the selector height, for
                    // example 24 px top and bottom for a 96 px selector.
                    val visible = it.size > 1
                    channelRecycler.visibility = if (visible) View.VISIBLE else View.GONE

                    if (!visible) {
                        val padding = resources.getDimensionPixelSize(R.dimen.channel_selector_height) / 4
                        trackHistoryRecycler.setPadding(trackHistoryRecycler.paddingLeft, padding, trackHistoryRecycler.paddingRight, padding)
                    }

                    channelAdapter.setChannels(it)
                }
                Status.ERROR -> channels.error.let {
                    Timber.e(it, channels.message ?: "Failed to load channels")
                }
            }
        })

        playerViewModel.getSelectedChannel().observe(viewLifecycleOwner, Observer { channel ->
            logScreenEvent("view_channel")
            val programInfo = playerViewModel.getProgramInfo().value
            // A program of the viewed channel that brings its own image keeps the header as it is
            if (programInfo?.first != channel.id || programInfo?.second?.firstImageUrl.isNullOrEmpty()) {
                channelHeader.setChannelStyle(channel.style)
            }
            // The lifecycle is captured now, so the posted scroll checks the state at the moment
            // it runs and is skipped if the fragment has stopped by then.
            val lifecycle = lifecycle
            channelRecycler.post {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    scrollToChannel(channel)
                }
            }
            webcamToggle.visibility = if (channel.hasVideo) View.VISIBLE else View.INVISIBLE
            // Falls back to AUDIO_PAUSED when the main model has no playback state yet, which
            // shows the play icon.
            updatePlayButton(mainViewModel.uiState.value ?: PlaybackState.AUDIO_PAUSED)
            // The header video stays visible only if this channel is the active one and video is
            // playing. Switching to any other channel hides it.
            if (mainViewModel.activeChannel.value?.id == channel.id &&
                mainViewModel.uiState.value == PlaybackState.PLAYING_VIDEO
            ) {
                channelHeader.videoPlayerView.visibility = View.VISIBLE
            } else {
                channelHeader.videoPlayerView.visibility = View.GONE
            }
            channelAdapter.updateSelectedChannel(channel, mainViewModel.uiState.value)
            // Program changes are followed for this channel, the MGP panel is hidden until new MGP
            // data arrives, and the view model is told about the channel.
            playerViewModel.observeProgramChanges(channel.id)
            mgpViewLayout.visibility = View.GONE
            playerViewModel.onSongSelected(channel.id)
        })
        mainViewModel.activeChannel.observe(viewLifecycleOwner, Observer {channel->
            mainViewModel.uiState.value?.let {
                updatePlayButton(it)
                channelAdapter.updatePlayingChannel(channel, it)
            }
        })
        mainViewModel.videoChannel.observe(viewLifecycleOwner, Observer { channel: Channel? ->
            channel?.let(playerViewModel::selectChannel)
        })
        // distinctUntilChanged stops repeated equal states from replaying the header and video
        // transitions.
        mainViewModel.uiState.distinctUntilChanged().observe(viewLifecycleOwner, Observer {
            Timber.d("StreamState changed: $it")

            val (imageRes, micLabelRes) = mapStateToIcon(it)
            tvShowButton.setImageResource(imageRes)
            micLabel.setText(micLabelRes)

            updatePlayButton(it)
            channelAdapter.updatePlayingState(it)

            when (it) {
                // When video plays, the selected channel's video starts after the header slides
                // out, and only if that channel has a video URL.
                PlaybackState.PLAYING_VIDEO -> slideOutHeader {
                    playerViewModel.getSelectedChannel().value?.let { it1 ->
                        it1.videoUrl?.let { videoUrl ->
                            playVideo(videoUrl)
                        }
                    }
                }
                // Audio playback removes any running video.
                PlaybackState.PLAYING_AUDIO -> hideVideo()
                // While loading, the header and rating slide and any running video is released.
                PlaybackState.LOADING -> {
                    animateRatingSlide()
                    hideVideo()
                }
                // A pause only slides the header and rating and leaves the video state as it is.
                PlaybackState.AUDIO_PAUSED -> {
                    animateRatingSlide()
                }
                PlaybackState.VIDEO_STOPPED -> {
                    animateRatingSlide()
                    hideVideo()
                }
                else -> {}
            }
        })

        // Switches between three layouts. LOADING shows the placeholder covers, SUCCESS shows the
        // real history centred on the latest track, and ERROR shows the error layout with playback
        // controls hidden.
        playerViewModel.getInitialLoadingState().observe(viewLifecycleOwner, Observer { tracks ->
            when (tracks.status) {
                Status.LOADING -> {
                    errorLayout.visibility = View.GONE
                    trackHistoryRecycler.visibility = View.INVISIBLE
                    placeholderTrackHistoryRecycler.apply {
                        visibility = View.VISIBLE
                        alpha = 1f
                    }
                    showPlaceholderTrackHistory()
                    artistTitlePlaceholder.visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    errorLayout.visibility = View.GONE
                    trackHistoryRecycler.visibility = View.VISIBLE
                    // The placeholder fades to transparent before it is marked gone. The end
                    // action checks for null because the view may already be gone when the
                    // animation ends.
                    placeholderTrackHistoryRecycler.animate().alpha(0f).withEndAction {
                        placeholderTrackHistoryRecycler?.let { it.isGone = true }
                    }
                    scrollToTrack(false)
                    playerPlayButton.visibility = View.VISIBLE
                    webcamToggle.visibility =
                        if (playerViewModel.getSelectedChannel().value?.hasVideo == true) View.VISIBLE else View.INVISIBLE
                    artistTitlePlaceholder.visibility = View.GONE
                }
                Status.ERROR -> {
                    trackHistoryRecycler.visibility = View.INVISIBLE
                    placeholderTrackHistoryRecycler.visibility = View.GONE
                    errorLayout.apply {
                        setException(tracks.error)
                        visibility = View.VISIBLE
                    }
                    playerPlayButton.visibility = View.INVISIBLE
                    webcamToggle.visibility = View.INVISIBLE
                    artistTitlePlaceholder.visibility = View.GONE
                }
            }
        })

        // After each list submission, the relay ping runs the loader, error-retry and title
        // updates.
        playerViewModel.getPagedTracks().observe(viewLifecycleOwner, Observer {
            trackAdapter.submitList(it)
            visibilityRelay.accept(true)
        })

        // Program info is ignored unless it belongs to the selected channel. A program image
        // replaces the header with a live header, and a missing image restores the channel style.
        playerViewModel.getProgramInfo().observe(viewLifecycleOwner, Observer {
            playerViewModel.getSelectedChannel().value?.let { channel ->
                if (channel.id == it?.first) {
                    it.second?.firstImageUrl.let {
                        if (!it.isNullOrEmpty()) {
                            channelHeader.setLiveHeader(it)
                        } else {
                            channelHeader.setChannelStyle(channel.style)
                        }
                    }
                }
            }
        })

        // Only a successful upcoming-track result reaches the adapter. Null, loading and error all
        // clear it.
        playerViewModel.getUpcomingTrack().observe(viewLifecycleOwner, Observer {
            when {
                it == null -> trackAdapter.setUpcomingTrack(null)
                it.status == Status.SUCCESS -> trackAdapter.setUpcomingTrack(it.data)
                else -> trackAdapter.setUpcomingTrack(null)
            }
        })

        // A rating is shown only when its selectorCode is not blank and equals the centred
        // track's, and only if a snapped holder exists to place it against. Any other result hides
        // the rating without animation.
        playerViewModel.getTrackRating().observe(viewLifecycleOwner, Observer {
            val trackId = it?.first?.selectorCode
            if (!trackId.isNullOrBlank() && trackId == currentTrack?.selectorCode) {
                ratingView.rating = it.second
                trackSnapHelper.findSnapViewHolder<TrackViewHolder>(trackHistoryRecycler)?.let { holder ->
                    ratingView.translationX = holder.coverArt.width / 2f
                    ratingView.show()
                }
                return@Observer
            }
            ratingView.hide(false)
        })

        // Every load-more state change updates the loading flag and re-evaluates the paging loader
        // at once, without waiting for the debounce.
        playerViewModel.getLoadMoreState().observe(viewLifecycleOwner, Observer {
            loading = (it.status == Status.LOADING)
            updatePagingLoader()
        })

        // Only error results whose event content is still unhandled open a dialog. The error is
        // compared by equality against the sign-in and no-network exception values, and any other
        // error shows the general dialog.
        playerViewModel.getRatedTracks().observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status == Status.ERROR) {
                if (resource.data?.getContentIfNotHandled() != null) {
                    when (resource.error) {
                        NotSignedInException -> requireActivity().showAccount()
                        NoNetworkException -> requireActivity().showNoNetworkDialog()
                        else -> requireActivity().showGeneralErrorDialog()
                    }
                }
            }
        })

        // An initial insert jumps to the latest track. Otherwise, when count is positive, item
        // count - 1 is rebound and the list jumps to the track only if it was centred near that
        // item. With count 8, centred positions 7 or 8 jump, and position 3 stays.
        playerViewModel.getTrackChanges().observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.apply {
                when {
                    isInitialInsert -> scrollToTrack(false)
                    this.count > 0 -> {
                        // Rebinds the last loaded item.
                        trackAdapter.notifyItemChanged(this.count - 1)
                        val centeredTrackPosition = centeredPosition
                        when(centeredTrackPosition) {
                            count - 1 -> scrollToTrack(false)
                            count -> {
                                scrollToTrack(false)
                            }
                        }
                    }
                }
            }
        })

        // A HIDDEN view state keeps only the id, the HIDDEN state and the station id, then hides
        // the panel. Any other state stores the full data and shows it. Errors are logged and
        // recorded with crash reporting, and LOADING changes nothing.
        playerViewModel.getMgpLiveData().observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> resource.data?.let {
                    when (it.viewState) {
                        MgpViewState.HIDDEN -> mgpViewLayout.apply {
                            mgpData = MgpData(
                                it.mgpId,
                                MgpViewState.HIDDEN,
                                it.stationId
                            )
                        }.also {
                            mgpViewLayout.visibility = View.GONE
                        }
                        else -> {
                            mgpViewLayout.mgpData = it
                            mgpViewLayout.visibility = View.VISIBLE
                        }
                    }
                }
                Status.LOADING -> {}
                Status.ERROR -> {
                    Timber.d(resource.error)
                    resource.error?.let {
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                }
            }
        })
    }

    /**
     * After a configuration change the next debounced run re-centres the track, if video is
     * playing, and refreshes the other views.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        needsRestoreScroll = true
        visibilityRelay.accept(true)
    }

    /**
     * The fallback channel is handed over before the view exists, so it is available when the
     * selected-channel observers attach in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        analyticsTracker.logScreen("player")
        playerViewModel.setFallbackChannel(mainViewModel.videoChannel.value)
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onDestroy() {
        stateSubscription?.dispose()
        super.onDestroy()
    }

    // Centers the first and last track by padding both track lists with half their width
    private fun updateTrackHistoryPadding() {
        val lifecycle = lifecycle
        // Posted so the width is measured. For a 1080 px list the left and right padding are 540
        // px, and runs after the fragment has stopped are skipped. The placeholder also receives
        // the track history's own top and bottom padding.
        trackHistoryRecycler.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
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

    /**
     * Posted after the jump to position 1, so the list has laid out. A 1 px scroll is followed by
     * a direct jump by the PagerSnapHelper's distance, which rests the placeholder on a single
     * item.
     */
    private fun snapPlaceholderTrackHistory() {
        val lifecycle = lifecycle
        placeholderTrackHistoryRecycler.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                placeholderTrackHistoryRecycler.scrollBy(-1, 0)
                val snapView = placeholderSnapHelper.findSnapView(placeholderTrackHistoryRecycler.layoutManager)
                if (snapView != null) {
                    val layoutManager = placeholderTrackHistoryRecycler.layoutManager
                    if (layoutManager != null) {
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
            // Only a run that actually scrolls clears scrollPending. A post that arrives after
            // stop leaves it set.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                trackHistoryRecycler.scrollBy(-1, 0)
                scrollPending = false
            }
        }
    }

    /**
     * Posted so the restore runs after the current layout pass, and only while STARTED. Before the
     * first pause the state passed in is null.
     */
    private fun restoreTrackHistoryState() {
        val lifecycle = lifecycle
        trackHistoryRecycler.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                trackHistoryRecycler.layoutManager?.onRestoreInstanceState(savedLayoutState)
            }
        }
    }
}
