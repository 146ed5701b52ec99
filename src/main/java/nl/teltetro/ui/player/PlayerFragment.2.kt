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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.SnapHelper
import base.util.extensions.enterFullScreen
import base.util.extensions.exitFullScreen
import base.util.extensions.generateAdUrl
import base.util.extensions.getCurrentVolume
import base.util.extensions.getPlaybackDevice
import base.util.extensions.showGeneralErrorDialog
import base.util.extensions.showLogin
import base.util.extensions.showNoNetworkDialog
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
import nl.teltetro.data.track.Track
import nl.teltetro.ui.base.BaseMiniPlayerFragment
import nl.teltetro.ui.base.hide
import nl.teltetro.ui.base.show
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.main.MainViewModel
import nl.teltetro.ui.mgp.MgpHolder
import nl.teltetro.ui.mgp.VoteClickEvent
import nl.teltetro.ui.player_view.PlayerControls
import nl.teltetro.ui.player_view.PlayerState
import nl.teltetro.ui.player_view.QVideoPlayerView
import nl.teltetro.ui.player_view.VideoPlayerEvent
import org.koin.android.ext.android.inject
import timber.log.Timber

class PlayerFragment : BaseMiniPlayerFragment() {
    private val mainViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(requireActivity()).get(MainViewModel::class.java) }
    private val playerViewModel by lazy { ViewModelProviders.of(this).get(PlayerViewModel::class.java) }
    private val analyticsTracker: AnalyticsTracker by inject()

    /**
     * Starts as an already-disposed instance, so onDestroy can dispose it even if nothing was
     * subscribed.
     */
    private var stateSubscription: Disposable? = Disposables.disposed()

    private val channelAdapter by lazy(LazyThreadSafetyMode.NONE) { ChannelListAdapter { channel -> playerViewModel.selectChannel(channel) } }
    private val channelSnapHelper = ChannelSnapHelper()

    private val trackAdapter = TrackHistoryAdapter()
    private val trackSnapHelper = LinearSnapHelper()

    private val placeholderAdapter = PlaceholderQueueAdapter()
    private val placeholderSnapHelper = PagerSnapHelper()

    private var savedLayoutState: Parcelable? = null
    private val appContext by lazy { requireContext().applicationContext }

    private var needsRestoreScroll = false

    private val visibilityRelay = PublishRelay.create<Boolean>()
    private var historySubscription: Disposable? = null
    private var pagingAligned = false

    /**
     * Lazy because videoPlayerView is only reachable once the view is created.
     */
    private val videoPlayerWrapper by lazy { QVideoPlayerView.FullscreenCallback(videoPlayerView) }

    override val initialState = BaseMiniPlayerFragment.MiniPlayerState.HIDDEN
    override val isTranslucent = true

    /**
     * Runs once per fragment instance. Without a snapped item it returns before setting the flag,
     * so a later call tries again.
     */
    private fun alignTrackPaging() {
        if (pagingAligned) return
        val holder = trackSnapHelper.findSnapViewHolder<TrackHistoryViewHolder>(trackHistoryRecycler)
        if (holder == null) return else {
            val coverWidth = holder.cover.width
            val params = trackPagingLoader.layoutParams as ConstraintLayout.LayoutParams
            // Makes the loader end where the centred cover begins: half the list width minus half
            // the cover width. For example, a 1080 px list and a 400 px cover give 540 - 200 = 340
            // px.
            params.width = trackHistoryRecycler.width / 2 - coverWidth / 2
            trackPagingLoader.layoutParams = params
            pagingAligned = true
        }
    }

    // View holder of the item the snap helper currently centres, if any.
    private fun <T : RecyclerView.ViewHolder> SnapHelper.findSnapViewHolder(recyclerView: RecyclerView): T? {
        // Null when the list has no layout manager or nothing is laid out yet.
        val snapView = findSnapView(recyclerView.layoutManager) ?: return null
        return recyclerView.getChildViewHolder(snapView) as? T
    }

    /**
     * The non-smooth path jumps straight by the snap distance. If that distance can't be found, it
     * falls back to a one-pixel smooth scroll. When that scroll settles, the snap helper
     * re-centres the nearest item, and this fallback does not recurse again.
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
                            // Only the horizontal offset is used because the track list scrolls
                            // horizontally.
                            trackHistoryRecycler?.scrollBy(dist[0], 0)
                            return
                        }
                    }
                }
            }
            scrollToCenteredTrack(true)
        }
    }

    private val currentTrack: Track?
        get() = trackHistoryRecycler?.let {
            trackSnapHelper.findSnapView(it.layoutManager)?.tag as? Track
        }

    private val centeredPosition: Int
        get() = trackHistoryRecycler.let { (it?.layoutManager as? CoverFlowLayoutManager)?.findFirstVisibleItemPosition() ?: -1 }

    /**
     * Only the audio states map to the radio icon and label. Video, paused and every other state
     * map to the webcam pair.
     */
    private fun mapStateToIcon(it: PlaybackState): Pair<Int, Int> = when (it) {
            PlaybackState.LOADING_AUDIO, PlaybackState.PLAYING_AUDIO -> R.drawable.icon_radio to R.string.listen_live_audio
            else -> R.drawable.icon_webcam to R.string.view_live_video
        }

    private fun handleMgpEvent(mgpEvent: MgpHolder) {
        when (mgpEvent) {
            is VoteClickEvent -> playerViewModel.vote(mgpEvent.id)
        }
    }

    private fun updatePagingLoader() {
        val atBeginning =
            (trackHistoryRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0
        // The loader shows only while a page is loading and the list is scrolled to its first
        // item.
        if (loading && atBeginning) {
            alignTrackPaging()
            // Cancels any running fade first, so an earlier animation cannot finish after this one
            // and override it.
            trackPagingLoader.animate().cancel()
            trackPagingLoader.animate().alpha(1f).withStartAction {
                trackPagingLoader.visibility = View.VISIBLE
            }
        } else {
            trackPagingLoader.animate().cancel()
            // Resetting alpha to 0 makes the next fade-in start from fully transparent.
            trackPagingLoader.alpha = 0f
            trackPagingLoader.visibility = View.GONE
        }
    }

    private var loading = false

    private fun setupRecyclers() {
        channelRecycler.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

            adapter = channelAdapter

            // With change animations off, notifyItemChanged rebinds rows in place instead of
            // cross-fading them.
            itemAnimator?.let { (it as? SimpleItemAnimator)?.supportsChangeAnimations = false }

            channelSnapHelper.attachToRecyclerView(channelRecycler)
        }

        trackHistoryRecycler.apply {
            itemAnimator?.let { (it as? SimpleItemAnimator)?.supportsChangeAnimations = false }
            setHasFixedSize(true)
            layoutManager = CoverFlowLayoutManager(requireContext())
            adapter = trackAdapter
            trackSnapHelper.attachToRecyclerView(trackHistoryRecycler)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Every scroll event feeds the debounced relay from onResume. The loader,
                    // retry and track info then update only once scrolling pauses for 250 ms.
                    visibilityRelay.accept(true)
                    ratingView?.let {
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            // While hiding is animated, onScrolled shifts the rating view by -dx
                            // so it moves with the cover. The flag clears when the hide animation
                            // ends.
                            animatingRating = true
                            it.hide {
                                animatingRating = false
                            }
                        } else {
                            // Once scrolling stops, a placeholder rating is requested for
                            // whichever track is now centred.
                            currentTrack?.let { playerViewModel.rateTrackPlaceholder(it) }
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

            setRecyclerListener { holder -> holder.itemView.tag = null }
            // Posted so the padding is computed after the first layout, when widths are known.
            post(TrackHistoryPaddingRunnable(lifecycle, this@PlayerFragment))
        }

        trackAdapter.apply {
            setItemClickListener { position, track ->
                val centeredTrackPosition = centeredPosition
                // A click on the centred item opens it. A click on either side scrolls exactly one
                // centred-item width toward it, so each click moves one step.
                if (centeredTrackPosition == -1) {
                    Timber.c("Centered track could not be located!")
                } else if (position == centeredTrackPosition) {
                    centerTrack(centeredTrackPosition, track)
                } else if (centeredTrackPosition > position) {
                    trackLayoutManager.findViewByPosition(centeredTrackPosition)?.let {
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
            // Consumes every touch, so the placeholder list can never be scrolled by the user.
            setOnTouchListener { _, _ -> true }

            PagerSnapHelper().attachToRecyclerView(placeholderTrackHistoryRecycler)
        }

        rootView.setOnTouchListener { _, event -> trackHistoryRecycler.onTouchEvent(event) }

        playerPlayButton.setOnClickListener {
            (playerViewModel.selectedChannel.value as? Channel)?.let { channel -> mainViewModel.playChannel(channel) }
        }
        tvShowButton.setOnClickListener { selectCurrentChannel() }

        ratingView.apply {
            setOnRateListener { rating -> currentTrack?.let { playerViewModel.rateTrack(it, rating) } }
            setOnMoveListener { trackHistoryRecycler.onTouchEvent(it) }
        }
        errorLayout.setOnRetry { playerViewModel.retryInitialLoad() }
        mgpViewLayout.setOnClickListener { mgpEvent -> handleMgpEvent(mgpEvent) }
        channelHeader.videoPlayerView.apply {
            setPlayerStateListener { playerState ->
                when (playerState) {
                    PlayerState.PLAYING -> updatePlayButton(PlaybackState.PLAYING_VIDEO)
                    PlayerState.ENDED -> playerPlayButton.showLoading()
                }
            }
            setPlayerEventListener { playerEvent -> logEvent(playerEvent) }
            setGetActivityInfoCallback(object : PlayerControls {
                override fun isActive() =
                    (mainViewModel.activeChannel.value as? Channel?)?.id == (playerViewModel.selectedChannel.value as? Channel?)?.id && channelHeader.videoPlayerView.visibility == View.VISIBLE && mainViewModel.streamState.value == PlaybackState.PLAYING_VIDEO

                override fun update(orientation: Int, showFullscreen: Boolean) {
                    requireActivity().requestedOrientation = orientation
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) requireActivity().enterFullScreen()
                    else requireActivity().exitFullScreen()
                    videoPlayerWrapper.isEnabled = showFullscreen
                }

            })
            setLifecycle(viewLifecycleOwner)
        }
        setupCastButton()
    }

    private fun logScreenEvent(screenName: String) {
        val audioObjectBundle = Bundle().apply {
            (playerViewModel.selectedChannel.value as? Channel)?.let { channel ->
                AnalyticsAudioObject(
                    channelId = channel.name,
                    trackId = channel.track.artistId,
                    trackName = channel.track.selectorCode,
                    programName = channel.track.channelTitle,
                    streamName = channel.track.programTitle,
                    streamType = channel.type,
                    programEpisode = playerViewModel.trackRating.value?.second?.title
                ).toBundle().let { putAll(it) }
            }
        }

        logAnalytics(screenName, audioObjectBundle)
    }

    private fun logEvent(
        player: VideoPlayerEvent
    ) {
        val channel = playerViewModel.selectedChannel.value as? Channel
        // Channel fields are null when no channel is selected. An error message is attached only
        // to Error events.
        val videoObjectBundle = Bundle().apply {
            putAll(AnalyticsVideoObject(channel?.id, channel?.type).toBundle())
        }
        logAnalytics(
            player.eventName,
            videoObjectBundle,
            (player as? VideoPlayerEvent.Error)?.error?.message
        )
    }

    private fun centerTrack(centeredTrackPosition: Int, track: Track) {
        val sharedViews = trackHistoryRecycler.let {
            val view =
                (trackSnapHelper.findSnapViewHolder<TrackHistoryViewHolder>(it))?.cover ?: return@let null

            // Tags the snapped cover for the shared-element transition. With no snapped holder,
            // openTrack receives a null list.
            ViewCompat.setTransitionName(view, "cover")
            listOf(androidx.core.util.Pair.create<View, String>(view, "cover"))
        }

        (activity as MainActivity?)?.openTrack(
            track, sharedViews
        )
    }

    private fun openActiveEdition(track: Track?) {
        // Does nothing when the track or its edition is null.
        track?.edition?.let { edition ->
            val editionUrl = Uri.parse("https://radio-app.example")
                .buildUpon()
                .appendPath("app")
                .appendPath("editions")
                .appendPath(edition.id.toString()).build().toString()
            (activity as? MainActivity)?.openWebPage(editionUrl, edition.displayName)
        }
    }

    private val trackLayoutManager
        get() = trackHistoryRecycler.layoutManager as LinearLayoutManager

    private fun refreshOnError() {
        val atStart =
            (trackHistoryRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0
        val isError =
            (playerViewModel.pagingLoadingState.value)?.status == Status.ERROR
        val idle = trackHistoryRecycler.scrollState == RecyclerView.SCROLL_STATE_IDLE

        // Retries only at the start of the list, after a paging error and with no scroll in
        // progress, so it never fires mid-swipe.
        if (atStart && isError && idle) {
            playerViewModel.retryInitialLoad()
        }
    }

    private fun animateRatingSlide() {
        channelHeader.slideOut({
            scrollToCenteredTrack(false)

            trackSnapHelper.findSnapViewHolder<TrackHistoryViewHolder>(trackHistoryRecycler)?.cover?.let {
                // Offsets the rating view by half the cover width, so a 300 px cover gives 150 px.
                ratingView.translationX = it.width / 2f
            }
        })
    }

    private fun updatePlayButton(state: PlaybackState) {
        state.let {
            // The selected channel counts as playing when it equals the active channel or its id
            // matches currentChannelId. Any other channel always shows the play icon.
            if (playerViewModel.selectedChannel.value == mainViewModel.activeChannel.value
                || mainViewModel.currentChannelId == (playerViewModel.selectedChannel.value as? Channel)?.id) {
                when (it) {
                    PlaybackState.LOADING_AUDIO, PlaybackState.PLAYING_AUDIO -> playerPlayButton.showStopIcon()
                    PlaybackState.PLAYING_VIDEO, PlaybackState.LOADING_VIDEO -> playerPlayButton.showStopIcon()
                    // Paused states show the loading indicator, not the play icon.
                    PlaybackState.PAUSED_AUDIO, PlaybackState.PAUSED_VIDEO -> playerPlayButton.showLoading()
                    else -> playerPlayButton.showPlayIcon()
                }
            } else {
                playerPlayButton.showPlayIcon()
            }
        }
    }

    private fun showPlaceholderTrackHistory() {
        placeholderTrackHistoryRecycler.scrollToPosition(1)
        placeholderTrackHistoryRecycler.post(TrackHistoryLayoutRunnable(lifecycle, this))
    }

    private fun scrollToTrack(animate: Boolean) {
        // A placeholder queue jumps to item 1, then after layout nudges one pixel back and
        // re-snaps. This makes the snap helper centre it.
        val isPlaceholderQueue = trackHistoryRecycler.adapter is PlaceholderQueueAdapter
        if (isPlaceholderQueue) {
            trackHistoryRecycler.scrollToPosition(1)
            trackHistoryRecycler.post {
                trackHistoryRecycler.scrollBy(-1, 0)
                scrollToCenteredTrack(false)
            }
        } else {
            // True for any non-empty list, including a single track.
            val sizeMoreThanOne = !playerViewModel.trackList.value.isNullOrEmpty()
            if (sizeMoreThanOne) {
                val successful = playerViewModel.pagedTracks.value?.status == Status.SUCCESS
                // Targets the last item, or the one before it when paging succeeded. With 10 items
                // that is 8 on success and 9 otherwise.
                val position = (trackAdapter.itemCount - 1).let { if (successful) it - 1 else it }
                if (animate) {
                    trackHistoryRecycler.smoothScrollToPosition(position)
                } else {
                    trackHistoryRecycler.scrollToPosition(position)
                    // Without animation, the follow-up runnable runs after the jump has been laid
                    // out.
                    trackHistoryRecycler.post(TrackHistoryScrollRunnable(lifecycle, this))
                }
            }
        }
    }

    private fun setupCastButton() {
        CastButtonFactory.setUpMediaRouteButton(context, mMediaRouteButton)
    }

    private fun slideOutHeader(doOnEnd: () -> Unit = {}) {
        channelHeader.slideOut({
            scrollToCenteredTrack(false)

            trackSnapHelper.findSnapViewHolder<TrackHistoryViewHolder>(trackHistoryRecycler)?.cover?.let {
                // Same placement as animateRatingSlide, plus a callback for when the slide ends.
                // Here the rating view may be null.
                ratingView?.translationX = it.width / 2f
            }
        }, doOnEnd)
    }

    private fun scrollToChannel(channel: Channel) {
        channelRecycler?.let {
            val trackPosition = channelAdapter.indexOfChannel(channel.id)
            val startPosition = trackPosition
            val startView = it.layoutManager?.findViewByPosition(startPosition)
            // An off-screen channel is smooth-scrolled into view. When position 0 or lower has no
            // laid-out view, nothing happens.
            if (startView == null && startPosition > 0) {
                it.smoothScrollToPosition(startPosition)
            } else if (startView != null) {
                it.layoutManager?.let { layoutManager ->
                    val lastChildIndex = layoutManager.childCount
                    // Forward only for positions 1 through childCount - 1. For example, with 5
                    // children, positions 1 to 4 count as forward.
                    val forward = startPosition in 1..(lastChildIndex - 1)
                    val snapOffsets = channelSnapHelper.calculateSnapOffsets(
                        layoutManager, startView, forward
                    )
                    // Skips the scroll when the channel is already snapped.
                    if (snapOffsets[0] != 0 || snapOffsets[1] != 0) {
                        it.smoothScrollBy(snapOffsets[0], snapOffsets[1])
                    }
                }
            }
        }
    }

    private fun playVideo(videoUrl: String) {
        videoPlayerView.playUrl(
            videoUrl,
            generateAdUrl(videoUrl)
        )
    }

    private fun startVideo() {

        animateRatingSlide()

        videoPlayerView.releaseResources()
    }

    private fun updateTrackInfo() {
        currentTrack?.let {
            nowPlayingSongTitle.setTextWithFade(it.songTitle)
            nowPlayingArtistName.setTextWithFade(it.artistName)
        } ?: run {
            nowPlayingSongTitle.text = ""
            nowPlayingArtistName.text = ""
        }
    }

    private fun selectCurrentChannel() {
        val channel = (playerViewModel.selectedChannel.value as? Channel)
        channel?.let {
            mainViewModel.selectChannel(it)
        }
    }

    private var animatingRating = false

    private fun logAnalytics(
        event: String, audioObjectBundle: Bundle
        , errorMessage: String? = null
    ) {
        val playerObjectBundle = AnalyticsPlayerObject(
            sessionId = videoPlayerView.currentSessionId,
            fullscreen = videoPlayerView.isFullScreen(),
            volume = appContext.getCurrentVolume(),
            playbackType = appContext.getPlaybackDevice(),
            errorMessage = errorMessage
        ).toBundle()
        // Writes the player fields into the caller's bundle. Player keys overwrite equal keys
        // already in it.
        audioObjectBundle.putAll(playerObjectBundle)
        analyticsTracker.logEvent(event, audioObjectBundle)
    }

    override fun onPause() {
        playerViewModel.onCleared()
        // The debounced subscription is disposed while paused and rebuilt in onResume. The saved
        // layout state and restore flag carry the position across.
        historySubscription?.dispose()
        savedLayoutState = trackHistoryRecycler.layoutManager?.onSaveInstanceState()
        needsRestoreScroll = true

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Debounce emits on RxJava's computation scheduler, so results are moved back to the main
        // thread before touching views.
        historySubscription =  visibilityRelay.debounce(250, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            updatePagingLoader()
            refreshOnError()
            updateTrackInfo()
            // The placeholder rating is requested only when the list is idle and no rating is
            // showing.
            if (trackHistoryRecycler.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (ratingView.visibility != View.VISIBLE) {
                    currentTrack?.let { playerViewModel.rateTrackPlaceholder(it) }
                }
            }

            if (mainViewModel.streamState.value == PlaybackState.PLAYING_VIDEO) {
                // Re-centres once after a pause or configuration change, and only while video is
                // playing.
                if (needsRestoreScroll) {
                    scrollToCenteredTrack(false)
                    needsRestoreScroll = false
                }
            }
        }
        // Forces one refresh on resume even if no scroll happens.
        visibilityRelay.accept(true)
        trackHistoryRecycler.post(TrackHistoryResumeRunnable(lifecycle, this))

        if (mainViewModel.streamState.value == PlaybackState.PLAYING_VIDEO) {
            videoPlayerView.resumePlayback()
        }
        playerViewModel.initPlayerState()
    }

    override fun onStart() {
        super.onStart()
        playerViewModel.loadActiveChannel()
    }

    override fun onStop() {
        // Video never keeps playing once the fragment is stopped. Its resources are released and
        // playback is paused.
        if (videoPlayerView.isPlayingVideo) {
            videoPlayerView.releaseResources()
            mainViewModel.pausePlayback()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclers()

        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, videoPlayerWrapper)

        playerViewModel.channels.observe(viewLifecycleOwner, Observer { channels ->
            when (channels.status) {
                Status.LOADING -> Timber.a("Loading channels")
                Status.SUCCESS -> channels.data?.let {
                    // The channel strip shows only when there is more than one channel. Otherwise
                    // the track list gets top and bottom padding of a quarter of the selector
                    // height, so 120 px gives 30 px.
                    val visible = it.size > 1
                    channelRecycler.visibility = if (visible) View.VISIBLE else View.GONE

                    if (!visible) {
                        val padding = resources.getDimensionPixelSize(R.dimen.channel_selector_height) / 4
                        trackHistoryRecycler.setPadding(trackHistoryRecycler.paddingLeft, padding, trackHistoryRecycler.paddingRight, padding)
                    }

                    channelAdapter.channels = it
                }
                Status.ERROR -> channels.error.let {
                    Timber.e(it, channels.message ?: "Failed to load channels")
                }
            }
        })

        playerViewModel.selectedChannel.observe(viewLifecycleOwner, Observer { channel ->
            scrollToChannel(channel)
        })
        mainViewModel.activeChannel.observe(viewLifecycleOwner, Observer {channel->
            mainViewModel.streamState.value?.let {
                updatePlayButton(it)
                channelAdapter.updatePlayingChannel(channel, it)
            }
        })
        mainViewModel.channelLiveData.observe(viewLifecycleOwner, Observer { channel->
            playerViewModel.selectChannel(channel)
        })
        // Repeated equal states don't re-run header animations or video start.
        mainViewModel.streamState.distinctUntilChanged().observe(viewLifecycleOwner, Observer {
            Timber.a("StreamState changed: $it")

            val (imageRes, micLabelRes) = mapStateToIcon(it)
            tvShowButton.setImageResource(imageRes)
            micLabel.setText(micLabelRes)

            updatePlayButton(it)
            channelAdapter.updatePlayingState(it)

            when (it) {
                // When audio plays, the selected channel's video starts after the header slides
                // out, and only if that channel has a video URL.
                PlaybackState.PLAYING_AUDIO -> slideOutHeader {
                    (playerViewModel.selectedChannel.value as? Channel)?.let { it1 ->
                        it1.videoUrl?.let { videoUrl ->
                            playVideo(videoUrl)
                        }
                    }
                }
                PlaybackState.PLAYING_VIDEO -> startVideo()
                PlaybackState.LOADING_VIDEO, PlaybackState.LOADING_AUDIO -> {
                    animateRatingSlide()
                    startVideo()
                }
                PlaybackState.PAUSED_AUDIO -> {
                    animateRatingSlide()
                }
                PlaybackState.PAUSED_VIDEO -> {
                    animateRatingSlide()
                    startVideo()
                }
            }
        })

        playerViewModel.initialLoadingState.observe(viewLifecycleOwner, Observer { tracks ->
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
                    placeholderTrackHistoryRecycler.animate().alpha(0f).withEndAction {
                        placeholderTrackHistoryRecycler?.let { c.h.q.x.a(it, true) }
                    }
                    scrollToTrack(false)
                    playerPlayButton.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the layout space reserved.
                    webcamToggle.visibility =
                        if ((playerViewModel.selectedChannel.value as? Channel)?.hasVideo == true) View.VISIBLE else View.INVISIBLE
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

        playerViewModel.trackList.observe(viewLifecycleOwner, Observer {
            trackAdapter.submitList(it)
            visibilityRelay.accept(true)
        })

        playerViewModel.trackRating.observe(viewLifecycleOwner, Observer {
            (playerViewModel.selectedChannel.value as? Channel)?.let { channel ->
                if (channel.id == it?.first) {
                    it.second.liveHeader.let {
                        if (!it.isNullOrEmpty()) {
                            channelHeader.setLiveHeader(it)
                        } else {
                            channelHeader.setChannelStyle(channel.style)
                        }
                    }
                }
            }
        })

        playerViewModel.pagedTracks.observe(viewLifecycleOwner, Observer {
            when {
                // A null or non-successful page clears the paged list.
                it == null -> trackAdapter.setPagedList(null)
                it.status == Status.SUCCESS -> trackAdapter.setPagedList(it.data)
                else -> trackAdapter.setPagedList(null)
            }
        })

        playerViewModel.rating.observe(viewLifecycleOwner, Observer {
            val trackId = it?.first?.id
            // The rating is shown only for a non-blank id that matches the centred track. It is
            // placed only when a snapped holder exists, and hidden otherwise.
            if (!trackId.isNullOrBlank() && trackId == currentTrack?.id) {
                ratingView.setRating(it.second)
                trackSnapHelper.findSnapViewHolder<TrackHistoryViewHolder>(trackHistoryRecycler)?.let { holder ->
                    ratingView.translationX = holder.cover.width / 2f
                    ratingView.show()
                }
                return@Observer
            }
            ratingView.hide(false)
        })

        playerViewModel.pagingLoadingState.observe(viewLifecycleOwner, Observer {
            loading = (it.status == Status.LOADING)
            updatePagingLoader()
        })

        playerViewModel.rated.observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status == Status.ERROR) {
                if (resource.data?.getContentIfNotHandled() != null) {
                    when (resource.error) {
                        NotSignedInException -> requireActivity().showLogin()
                        NoNetworkException -> requireActivity().showNoNetworkDialog()
                        else -> requireActivity().showGeneralErrorDialog()
                    }
                }
            }
        })

        playerViewModel.upcomingTrack.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.apply {
                when {
                    isInitial -> scrollToTrack(false)
                    this.count > 0 -> {
                        // Rebinds the last loaded item with the payload.
                        trackAdapter.notifyItemChanged(this.count - 1, payload)
                        val centeredTrackPosition = centeredPosition
                        // Re-scrolls only when the centred item is at count - 1 or count. A user
                        // browsing older tracks is not pulled back.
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

        playerViewModel.mgpOnPlayer.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> resource.data?.let {
                    when (it.viewState) {
                        // HIDDEN and LOADING both hide the layout, and the data is stored as
                        // HIDDEN.
                        MgpViewState.HIDDEN, MgpViewState.LOADING -> mgpViewLayout.setMgpData(
                            MgpData(
                                it.mgpId,
                                MgpViewState.HIDDEN,
                                it.stationId
                            )
                        ).also {
                            mgpViewLayout.visibility = View.GONE
                        }
                        else -> {
                            mgpViewLayout.setMgpData(it)
                            mgpViewLayout.visibility = View.VISIBLE
                        }
                    }
                }
                Status.ERROR -> {
                    // On error the layout is left unchanged. The exception is logged and reported
                    // to Crashlytics.
                    Timber.d(resource.error)
                    resource.error?.let {
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                }
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The scroll is restored on the next debounced pass, which only happens while video is
        // playing.
        needsRestoreScroll = true
        visibilityRelay.accept(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        analyticsTracker.logScreen("player")
        // Seeds the selected channel from the main view model before the view exists.
        playerViewModel.setSelectedChannel(mainViewModel.channelLiveData.value)
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onDestroy() {
        stateSubscription?.dispose()
        super.onDestroy()
    }
}
