/*
 * Plays one audio item at a time through an ExoPlayer fetched lazily from Koin, copying player
 * events and position into the item and pushing the item to stateMachine after each change.
 * playItem builds the media source, attaches a listener and a self-reposting progress Runnable on
 * the handler. resume, seek, pause and stop then act on that player and start or cancel the
 * Runnable. After release the player is null, so the next playItem fetches a new one.
 */
package app.audio

import android.os.Handler
import androidx.core.net.toUri
import app.di.MediaType
import app.di.PausedState
import app.di.PlaybackItem
import app.di.PlayingState
import app.chat.state.ItemState
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class PlaybackController<T : PlaybackItem>(val stateMachine: ItemState<T>): KoinComponent {
    /**
     * Reposts itself every 16 ms until removed, so the handler needs this same instance to cancel
     * the loop.
     */
    private var progressUpdate: Runnable? = null
    private var playerListener: Player.Listener? = null
    private var player: SimpleExoPlayer? = null
    private val dataSourceFactory: DataSource.Factory by inject()
    private val handler = Handler()

    fun release() {
        playerListener?.also { player?.removeListener(it) }
        player?.release()
        progressUpdate?.also(handler::removeCallbacks)
        player = null
    }

    /**
     * The old listener and updates are removed first, so events from the previous item cannot
     * change the new one.
     */
    fun playItem(item: T) {
        player?.stop()
        playerListener?.also { player?.removeListener(it) }
        progressUpdate?.also(handler::removeCallbacks)

        if (player == null) {
            player = get<SimpleExoPlayer>(named(MediaType.Audio))
        }

        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(item.mediaUrl.orEmpty().toUri()))

        player?.setMediaSource(mediaSource)
        player?.prepare()

        playerListener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                item.fail(error)
                stateMachine.setItem(item)
                progressUpdate?.also(handler::removeCallbacks)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // The player reports duration in ms as a Long, truncated to Int here; with
                        // no player the duration is 0.
                        item.startPlaying(player?.duration?.toInt() ?: 0)
                        stateMachine.setItem(item)
                        // Removing before posting keeps only one update loop running when READY is
                        // reported again.
                        progressUpdate?.also { handler.removeCallbacks(it); handler.postDelayed(it, 16) }
                    }
                    Player.STATE_ENDED -> {
                        item.stop()
                        stateMachine.setItem(item)
                        progressUpdate?.also(handler::removeCallbacks)
                    }
                }
            }
        }

        playerListener?.also { player?.addListener(it) }

        // The listener reads this field when an event fires, not when the listener is built, so it
        // picks up this Runnable.
        progressUpdate = Runnable {
            player?.also {
                val progress = it.currentPosition
                item.updateProgress(progress.toInt())
                stateMachine.setItem(item)

                progressUpdate?.also { handler.postDelayed(it, 16) }
            }
        }

        // retry is only called when the state machine holds an item with a different mediaId from
        // the one being played.
        if (stateMachine.item.mediaId != item.mediaId) {
            stateMachine.retry()
        }

        // With prepare already called, this starts playback as soon as the player reaches READY.
        player?.playWhenReady = true
    }

    fun resumeItem(item: T) {
        val state = item.state
        // Only a PausedState carries a position to restore; in other states playback continues
        // from the player's current position.
        if (state is PausedState) {
            item.updateProgress(state.progress)
            stateMachine.setItem(item)
            player?.seekTo(state.progress.toLong())
        }

        player?.playWhenReady = true
        progressUpdate?.also { handler.postDelayed(it, 0) }
    }

    fun seekItem(item: T) {
        val state = item.state
        // The target position is read from the item's PlayingState, so seeking does nothing unless
        // the item is playing.
        if (state is PlayingState) {
            item.updateProgress(state.progress)
            stateMachine.setItem(item)
            player?.seekTo(state.progress.toLong())
        }
    }

    fun pauseItem(item: T) {
        val state = item.state

        player?.playWhenReady = false

        if (state is PlayingState) {
            // The pause point comes from the item's last recorded progress, not from the player's
            // current position.
            item.pauseAt(state.progress, state.duration)
            stateMachine.setItem(item)
        }

        progressUpdate?.also(handler::removeCallbacks)
    }

    fun stopItem(item: T) {
        // The player keeps its media and position; the next playItem stops it before loading new
        // media.
        player?.playWhenReady = false
        item.stop()
        stateMachine.setItem(item)
        progressUpdate?.also(handler::removeCallbacks)
    }
}
