/*
 * Wraps an ExoPlayer PlayerView that plays HLS streams, optionally wrapped with IMA ads, in one of
 * two modes read from a styled attribute, each with its own inflated layout and controls. The
 * player listener turns ExoPlayer states into PlayerState and VideoEvent callbacks and switches
 * the controller between playing and ended layouts. The host must call setLifecycle so that
 * create, start, pause, resume, stop and destroy can enable the orientation listener, pause, and
 * release the player. Full screen works by moving this view between the parent and index captured
 * at first attach and the root view. Rx timers on the main thread report heartbeats and viewed
 * progress in 10 percent steps.
 */
package nl.teltetro.ui.player_view

import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import androidx.core.view.isVisible
import androidx.core.view.isInvisible

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DataSource

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy

import app.di.MediaType

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.sign

import kotlinx.android.synthetic.main.video_player_layout.view.playerContainer

import nl.teltetro.analytics.AnalyticsPlayerObject
import nl.teltetro.analytics.VolumeObserver as SettingsContentObserver
import nl.teltetro.app.R
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.ui.player.ScreenOrientationListener

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Used as both the initial delay and the period, so the first heartbeat comes 60 seconds after
 * playback reaches the playing state.
 */
private const val HEARTBEAT_INTERVAL = 60L // seconds

private typealias ViewType = QVideoPlayerView.PlayerMode

class QVideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    DefaultLifecycleObserver, KoinComponent {

    /**
     * Order matters: init picks the mode by ordinal from the styled attribute, so 0 is DETAIL and
     * 1 is LIVE_STREAM.
     */
    enum class PlayerMode { DETAIL, LIVE_STREAM }

    /**
     * The observer is first removed from the previous owner, so it is never registered twice;
     * passing null only detaches from the previous owner.
     */
    fun setLifecycle(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner?.let { it.lifecycle.addObserver(this); this.lifecycleOwner = it }
    }

    fun setPlayerEventListener(listener: (event: VideoEvent) -> Unit) {
        this.playerEventListener = listener
    }

    fun setPlayerStateListener(listener: (state: PlayerState) -> Unit) {
        this.playerStateListener = listener
    }

    /**
     * The callback performs orientation requests on full-screen changes and decides whether a live
     * stream may go full screen on rotation.
     */
    fun setGetActivityInfoCallback(callback: ActivityInfoCallback) {
        this.activityInfoCallback = callback
    }

    private lateinit var viewType: ViewType
    /**
     * Resolved lazily through Koin with the Video qualifier, so the first access in init creates
     * or fetches the shared instance.
     */
    private val player: SimpleExoPlayer by inject(named(MediaType.Video))
    private val dataSourceFactory: DataSource.Factory by inject()
    /**
     * Reports VideoVolumeChanged only when the old and new volumes differ; it is registered in
     * resumePlayback and unregistered on error, pause release and player release.
     */
    private val settingsContentObserver: SettingsContentObserver by lazy { SettingsContentObserver(context.applicationContext) { oldVolume: Double, newVolume: Double -> if (oldVolume != newVolume) emitPlayerEvent(VideoEvent.VideoVolumeChanged) } }
    private val orientationListener by lazy {
        object : ScreenOrientationListener(context) {
            override fun onScreenOrientationChanged(orientation: Int) {
                // ignore orientation changes during the first second after entering full screen
                if (this@QVideoPlayerView.fullScreenStartTime + TimeUnit.SECONDS.toMillis(1) > System.currentTimeMillis()) return
                // The value 2 may enter full screen: detail mode only while playing, live mode
                // only when the callback allows it.
                if (orientation == 2 && !this@QVideoPlayerView.isFullScreen) {
                    when (this@QVideoPlayerView.viewType) {
                        ViewType.DETAIL -> if (this@QVideoPlayerView.isVideoPlaying) { enterFullScreen() }
                        ViewType.LIVE_STREAM -> if (this@QVideoPlayerView.activityInfoCallback?.canEnterFullScreen() == true) { enterFullScreen() }
                    }
                    return
                }
                // The value 1 exits full screen; any other value is ignored.
                if (orientation == 1 && this@QVideoPlayerView.isFullScreen) { exitFullScreen() }
            }
        }
    }
    private val videoPlayerListener by lazy {
        object : Player.Listener {
            /**
             * An error reports the ERROR state, stops volume tracking and forwards the exception
             * as an Error event.
             */
            override fun onPlayerError(error: PlaybackException) { super.onPlayerError(error); playerStateListener?.invoke(PlayerState.ERROR); settingsContentObserver.unregister(); emitPlayerEvent(VideoEvent.Error(error)) }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> { emitPlayerState(PlayerState.LOADING) }
                    // When paused, VideoPause is sent only while the position is before the
                    // duration, so a pause at the very end is reported as a state change but not
                    // as a pause event.
                    Player.STATE_READY -> { if (playWhenReady) { setKeepScreenOn(true); showPlayingState(); emitPlayerState(PlayerState.PLAYING) } else { emitPlayerState(PlayerState.PAUSED); if (player.currentPosition < player.getDuration()) emitPlayerEvent(VideoEvent.VideoPause) } }
                    // Keep-screen-on is cleared here and set on every playing READY, so the screen
                    // stays awake only between those two points.
                    Player.STATE_ENDED -> { setKeepScreenOn(false); showEndedState(); emitPlayerState(PlayerState.ENDED); emitPlayerEvent(VideoEvent.VideoEnded) }
                }
            }
        }
    }
    private val exoPlayerView: PlayerView
    /**
     * Nullable because a layout may lack this view; every use goes through a safe call.
     */
    private var relatedVideosView: QVideoPlayerRelatedVideosView? = null
    /**
     * Released and rebuilt each time a new URL starts with an ad tag.
     */
    private var adsLoader: com.google.android.exoplayer2.ext.ima.ImaAdsLoader? = null

    // Playing
    private var currentUrl: String? = null
    var currentItem: VideoItem? = null
        private set
    /**
     * A new id is generated only when playItem receives an item with a different id than the
     * current one.
     */
    var currentSessionId = ""
        private set
    private var openItemCallback: ((Int) -> Unit)? = null
    /**
     * Highest 10 percent step already reported; reset on a new URL, a new item, the ended state
     * and releaseResources.
     */
    private var maxProgressPercent: Int = 0
    private var fullScreen = false
    /**
     * Start of the one-second window in which rotations are ignored; 0 when not in full screen.
     */
    private var fullScreenStartTime = 0L
    private lateinit var fullScreenContainer: ViewGroup
    private lateinit var portraitContainer: ViewGroup
    private var portraitIndex: Int = 0
    private var activityInfoCallback: ActivityInfoCallback? = null

    // Timers
    private var initialEventsSent = false
    /**
     * Both start out disposed, so the first dispose is a no-op and isDisposed reads as "timer not
     * running".
     */
    private var progressSubscription: Disposable = Disposables.disposed()
    private var heartbeatSubscription: Disposable = Disposables.disposed()

    private var playerEventListener: ((event: VideoEvent) -> Unit)? = null
    private var playerStateListener: ((state: PlayerState) -> Unit)? = null
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Order matters: the mode must be read before the mode layout is inflated into
     * playerContainer, and findViewById works only after both inflations.
     */
    init {
        inflate(context, R.layout.video_player_layout, this)
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.QVideoPlayerView, defStyleAttr, 0)
        // Attribute index 0 holds the mode; the default of -1 is not a valid ordinal, so the
        // attribute must be set in XML.
        val viewTypeInteger = typedArray.getInt(0, -1)
        viewType = ViewType.values()[viewTypeInteger]
        typedArray.recycle()
        setBackgroundColor(Color.BLACK)
        val contentView = when (viewType) {
            ViewType.DETAIL -> R.layout.detail_video_player
            ViewType.LIVE_STREAM -> R.layout.live_video_player
        }
        inflate(context, contentView, playerContainer)
        exoPlayerView     = findViewById(R.id.exoPlayerView)
        relatedVideosView = findViewById(R.id.relatedVideosView)
        player.addListener(videoPlayerListener)
        exoPlayerView.setPlayer(player)
        setupProgressBar()
        when (viewType) {
            ViewType.DETAIL -> setupDetailControls()
            ViewType.LIVE_STREAM -> setupLiveControls()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The root view at first attach becomes the full-screen host.
        if (!::fullScreenContainer.isInitialized) fullScreenContainer = rootView as ViewGroup
        // Captured only once, because enterFullScreen re-attaches this view under the root, and
        // capturing again would record the root as the portrait parent.
        if (!::portraitContainer.isInitialized) { portraitContainer = parent as ViewGroup; portraitIndex = portraitContainer.indexOfChild(this) }
    }

    /**
     * Live streams enable the orientation listener here and disable it in onStop; detail views
     * enable it in onCreate and disable it only on destroy.
     */
    override fun onStart(owner: LifecycleOwner) {      if (viewType == ViewType.LIVE_STREAM) orientationListener.enable() }

    /**
     * Detail mode keeps the orientation listener from create until destroy.
     */
    override fun onCreate(owner: LifecycleOwner) {      if (viewType == ViewType.DETAIL)      orientationListener.enable() }

    override fun onStop(owner: LifecycleOwner) {      if (viewType == ViewType.LIVE_STREAM) orientationListener.disable() }

    /**
     * Both modes leave full screen on pause; only detail mode also pauses and stops timers, with
     * live streams continuing in the background.
     */
    override fun onPause(owner: LifecycleOwner) {      if (fullScreen) exitFullScreen(); if (viewType == ViewType.DETAIL)    releaseResources() }

    override fun onResume(owner: LifecycleOwner) {      if (viewType == ViewType.DETAIL) resumePlayback() }

    /**
     * Detail mode sends VideoStop only if the heartbeat is still running, that is, if
     * releaseResources has not already sent it; live mode always sends it.
     */
    override fun onDestroy(owner: LifecycleOwner) {                                                             if (viewType == ViewType.DETAIL) orientationListener.disable(); if (viewType != ViewType.DETAIL || !heartbeatSubscription.isDisposed) emitPlayerEvent(VideoEvent.VideoStop); releasePlayer() }

    /**
     * True while playback is requested, even during buffering, or while an ad plays.
     */
    val isVideoPlaying: Boolean get() = player.playWhenReady || player.isPlayingAd
    val currentPosition get() = player.currentPosition
    val isFullScreen get() = fullScreen

    /**
     * The open callback is stored before the stream check, so it updates even for an item without
     * streams. Replaying the same id keeps the session, initialEventsSent and progress, and only
     * the first stream's URL is used.
     */
    fun playItem(currentItem: VideoItem, openItem: (id: Int) -> Unit, adTag: Uri?) {
        openItemCallback = openItem; val streams = currentItem.video.streams.orEmpty(); if (streams.isEmpty()) return
        if (currentItem.id != this.currentItem?.id) { currentSessionId = AnalyticsPlayerObject.createSessionId(); initialEventsSent = false; maxProgressPercent = 0 }
        this.currentItem = currentItem
        startPlayback(streams.first().url, adTag)
        setRelatedVideos(currentItem)
    }

    /**
     * Leaves currentItem and the session untouched; events still pass the emit gate because
     * startPlayback sets currentUrl.
     */
    fun playUrl(videoUrl: String, adTag: Uri?) {
        startPlayback(videoUrl, adTag)
    }

    fun resumePlayback() {
        player.playWhenReady = true
        settingsContentObserver.register()
    }

    /**
     * Pins the controller and hides position and play/pause so only replay and related videos
     * remain; resetProgress stops the progress timer.
     */
    fun showEndedState() {
        exoPlayerView.showController()
        exoPlayerView.setControllerHideOnTouch(false)
        exoPlayerView.findViewById<View>(R.id.replayButton)?.let { it.isVisible = true }
        exoPlayerView.findViewById<View>(R.id.exo_position)?.let { it.isInvisible = true }
        exoPlayerView.findViewById<View>(R.id.exo_play)?.let { it.isInvisible = true }
        exoPlayerView.findViewById<View>(R.id.exo_pause)?.let { it.isInvisible = true }
        relatedVideosView?.show()
        resetProgress()
    }

    /**
     * Runs on every READY with playWhenReady, so each timer is disposed and recreated to avoid
     * duplicate streams after buffering or seeks.
     */
    fun showPlayingState() {
        exoPlayerView.setControllerHideOnTouch(viewType == ViewType.DETAIL)
        exoPlayerView.findViewById<View>(R.id.replayButton)?.let { it.isInvisible = true }
        exoPlayerView.findViewById<View>(R.id.exo_position)?.let { it.isVisible = true }
        exoPlayerView.findViewById<View>(R.id.exo_play)?.let { it.isVisible = true }
        exoPlayerView.findViewById<View>(R.id.exo_pause)?.let { it.isVisible = true }
        relatedVideosView?.hide()
        when (viewType) {
            ViewType.DETAIL -> {
                heartbeatSubscription.dispose()
                // takeWhile ends the heartbeat at the first tick when nothing is playing, so after
                // a pause it stays stopped until the next playing READY starts it again.
                heartbeatSubscription = Observable.interval(HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).takeWhile { isVideoPlaying }.observeOn(AndroidSchedulers.mainThread()).subscribe { emitPlayerEvent(VideoEvent.VideoHeartbeat) }
                startProgressTimer()
            }
            ViewType.LIVE_STREAM -> startProgressTimer()
        }
        emitInitialEvents()
    }

    private fun setupDetailControls() {
        // Replay resets the related-videos view, seeks to the start and requests playback; the
        // resulting READY restores the playing layout.
        exoPlayerView.findViewById<View>(R.id.replayButton).setOnClickListener { relatedVideosView?.reset(); player.seekTo(0L); player.playWhenReady = true }
        exoPlayerView.findViewById<View>(R.id.fullScreenButton).setOnClickListener { if (isFullScreen) exitFullScreen() else enterFullScreen() }
        // The close button only leaves full screen and does nothing in portrait.
        exoPlayerView.findViewById<View>(R.id.closeButton).setOnClickListener {      if (isFullScreen) exitFullScreen() }
        // Taps on a related video forward its id to the callback from the latest playItem.
        relatedVideosView?.setOpenVideoIdListener { openItemCallback?.invoke(it) }
    }

    /**
     * Live controls stay visible permanently: a timeout of 0 combined with no hide-on-touch keeps
     * the controller on screen.
     */
    private fun setupLiveControls() {
        exoPlayerView.setControllerHideOnTouch(false)
        exoPlayerView.setControllerShowTimeoutMs(0)
        exoPlayerView.showController()
        val fullScreenButton = exoPlayerView.findViewById<ImageView>(R.id.fullScreenButton)
        fullScreenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isFullScreen) {
                    fullScreenButton.setImageResource(R.drawable.icon_fullscreen)
                    exitFullScreen()
                } else {
                    fullScreenButton.setImageResource(R.drawable.icon_fullscreen_cancel)
                    enterFullScreen()
                }
            }
        })
    }

    private fun setupProgressBar() {
        val progressBar = exoPlayerView.findViewById<DefaultTimeBar>(R.id.exo_progress)

        progressBar?.addListener(object : TimeBar.OnScrubListener {
            // Captured per drag so that the seek size is measured from where the user started, not
            // from intermediate positions.
            private var startPosition = 0L

            override fun onScrubStart(timeBar: TimeBar, positionTouched: Long) {
                startPosition = player.currentPosition
                emitPlayerEvent(VideoEvent.VideoSeeking)
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) { }

            override fun onScrubStop(progressBar: TimeBar, desiredPosition: Long, canceled: Boolean) {
                // Size and direction are both measured from the position when the drag began.
                // E.g. start 30000 ms, released at 10000 gives SeekedBackward(30, 20). Releasing
                // exactly at the starting position emits nothing.
                val viewedDifference = abs(desiredPosition - startPosition)
                val desiredDifference= desiredPosition - startPosition

                when (desiredDifference.sign) {
                    -1 -> VideoEvent.SeekedBackward(TimeUnit.MILLISECONDS.toSeconds(startPosition).toInt(), TimeUnit.MILLISECONDS.toSeconds(viewedDifference).toInt())
                    1 -> VideoEvent.SeekedForward(TimeUnit.MILLISECONDS.toSeconds(startPosition).toInt(), TimeUnit.MILLISECONDS.toSeconds(viewedDifference).toInt())
                    else -> null
                }.let { videoEvent -> if (videoEvent != null) emitPlayerEvent(videoEvent) }
            }
        })
    }

    /**
     * The first playing state of a session sends VideoStarted then VideoPlay. Later ones send
     * VideoResume only when the position is past 0, so restarting from the very start sends
     * nothing.
     */
    private fun emitInitialEvents() {
        if (!initialEventsSent) {
            emitPlayerEvent(VideoEvent.VideoStarted)
            emitPlayerEvent(VideoEvent.VideoPlay)
            initialEventsSent = true

        } else if (player.currentPosition > 0) {
            emitPlayerEvent(VideoEvent.VideoResume)

        }
    }

    /**
     * Timers and observers are stopped before the player and ad loader are released; the player is
     * not usable afterwards.
     */
    private fun releasePlayer() {
        settingsContentObserver.unregister()
        progressSubscription.dispose()
        player.release()
        adsLoader?.release()
        player.removeListener(videoPlayerListener)
    }

    /**
     * The timestamp opens the one-second window in which the orientation listener ignores
     * rotation, so the rotation requested here does not immediately trigger exitFullScreen.
     */
    private fun enterFullScreen() {
        fullScreen                     = true
        fullScreenStartTime            = System.currentTimeMillis()

        (parent as? ViewGroup)?.removeView(this)
        fullScreenContainer.addView(this)
        activityInfoCallback?.requestOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, fullScreen)
        emitPlayerEvent(VideoEvent.VideoFullscreenChange)
    }

    /**
     * The same URL only resumes playback. A new URL builds an HLS source, seeks to 0 and prepares.
     * With an ad tag, the previous ads loader is released and a fresh one wraps the source;
     * without a tag, any earlier loader is left as it is.
     */
    private fun startPlayback(url: String, adTag: Uri?) {
        if (currentUrl != url) {
            currentUrl = url
            maxProgressPercent = 0

            var mediaSource: MediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(url))
            if (adTag != null) {
                adsLoader?.release()
                // Ad lifecycle events map to VideoEvents; break end and content-pause requests
                // toggle controller visibility instead of emitting anything.
                adsLoader = com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder(context).setAdEventListener(AdEvent.AdEventListener { adEvent ->
                    val event = when (adEvent.type) {
                        AdEvent.AdEventType.AD_BREAK_STARTED -> VideoEvent.VideoAdBreakStarted
                        AdEvent.AdEventType.AD_BREAK_ENDED,
                        AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                            if (exoPlayerView.isControllerVisible()) exoPlayerView.hideController() else exoPlayerView.showController()
                            null
                        }
                        AdEvent.AdEventType.STARTED      -> VideoEvent.VideoAdStarted
                        AdEvent.AdEventType.COMPLETED    -> VideoEvent.VideoAdEnded
                        AdEvent.AdEventType.CLICKED      -> VideoEvent.VideoAdClicked
                        AdEvent.AdEventType.SKIPPED      -> VideoEvent.VideoAdSkipped
                        else -> null
                    }
                    if (event != null) emitPlayerEvent(event)
                }).buildForAdTag(adTag).apply { setPlayer(player) }

                // Ads render inside the player view's own ad group and overlays.
                val adPlayerView = object : com.google.android.exoplayer2.ui.AdViewProvider {
                    override fun getAdOverlayInfos() = exoPlayerView.adOverlayInfos
                    override fun getAdViewGroup(): ViewGroup = exoPlayerView.getAdViewGroup()
                }; mediaSource = AdsMediaSource(mediaSource, com.google.android.exoplayer2.upstream.DataSpec(adTag), adTag, com.google.android.exoplayer2.source.DefaultMediaSourceFactory(dataSourceFactory), adsLoader!!, adPlayerView)
            }
            player.seekTo(0L)
            player.prepare(mediaSource)
            player.playWhenReady = true
        } else resumePlayback()
    }

    private fun startProgressTimer() {
        progressSubscription.dispose()
        // Ticks immediately and then every second on the main thread; ticks are skipped while
        // paused or while an ad plays.
        progressSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).filter { player.playWhenReady && !player.isPlayingAd }.subscribeBy {
            val position = player.currentPosition
            val duration = player.getDuration()

            if (position < duration) {
                // E.g. position 37000 ms of 100000 ms gives 3.7, truncated to 3, so 30; Viewed(30)
                // is sent once. 100 is never reached because position must be below duration, and
                // an unknown duration, which ExoPlayer reports as a negative value, fails that
                // check.
                val progressPercent = (position.toFloat() / duration * 10).toInt() * 10 // rounded down to a multiple of 10 percent
                if (progressPercent > maxProgressPercent) {
                    maxProgressPercent = progressPercent
                    emitPlayerEvent(VideoEvent.Viewed(maxProgressPercent))
                }
            }
        }
    }

    /**
     * Reinserts this view at its original index so its sibling order in the portrait layout is
     * restored; fullScreenStartTime is cleared.
     */
    private fun exitFullScreen() {
        fullScreen                     = false
        fullScreenStartTime            = 0L

        (parent as? ViewGroup)?.removeView(this)
        portraitContainer.addView(this, portraitIndex)
        activityInfoCallback?.requestOrientation(SCREEN_ORIENTATION_PORTRAIT, fullScreen)
        emitPlayerEvent(VideoEvent.VideoFullscreenChange)
    }

    private fun resetProgress() {
        maxProgressPercent = 0
        progressSubscription.dispose()
    }

    /**
     * Clearing currentUrl forces the next playItem or playUrl to prepare the stream again instead
     * of only resuming. VideoStop is sent once, only while a heartbeat is active.
     */
    fun releaseResources() {
        currentUrl = null
        player.playWhenReady = false
        settingsContentObserver.unregister()
        initialEventsSent = false
        if (!heartbeatSubscription.isDisposed) emitPlayerEvent(VideoEvent.VideoStop)
        heartbeatSubscription.dispose()
        resetProgress()
    }

    /**
     * Events are dropped until an item or a non-empty URL has been set, so nothing is reported
     * before the first playback request.
     */
    private fun emitPlayerEvent(event: VideoEvent) {
        if (currentItem != null || !currentUrl.isNullOrEmpty()) {
            playerEventListener?.invoke(event)
        }
    }

    private fun emitPlayerState(state: PlayerState) {
        playerStateListener?.invoke(state)
    }

    /**
     * Only related entries that are VideoItems are passed to the related-videos view.
     */
    private fun setRelatedVideos(item: VideoItem) {
        currentItem = item
        relatedVideosView?.
            setRelatedVideos(item.related.orEmpty().filterIsInstance<VideoItem>())
    }

    /**
     * Created disabled, so it handles back presses only after its owner enables it.
     */
    class BackPressedCallback(private val videoView: QVideoPlayerView) : androidx.activity.OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            videoView.exitFullScreen()
        }
    }
}
