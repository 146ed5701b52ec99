/*
 * Wraps an ExoPlayer in a view model. It turns player callbacks into a LiveData stream of
 * PlaybackState resources and offers play, pause, seek and restart. Subclasses implement load and
 * call setMediaUri, so that play can reload the media when the player is not ready. The listener
 * is registered at construction and removed when the view model is cleared, when the player is
 * also released.
 */
package nl.teltetro.ui.base

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Resource
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

abstract class PlayerViewModel(private val player: SimpleExoPlayer) : ViewModel() {
    /**
     * Lazy so one instance exists: the same object is passed to addListener in init and to
     * removeListener in onCleared.
     */
    private val listenerLazy by lazy {
        object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The idle state is not mapped, so the last published value stays in place.
                when (playbackState) {
                    Player.STATE_BUFFERING -> stateLiveData.value = Resource.success(PlaybackState.LOADING)
                    Player.STATE_READY -> {
                        if (playWhenReady) {
                            stateLiveData.value = Resource.success(PlaybackState.PLAY)
                        } else {
                            stateLiveData.value = Resource.success(PlaybackState.PAUSE)
                        }
                    }
                    Player.STATE_ENDED -> stateLiveData.value = Resource.success(PlaybackState.ENDED)
                }
            }

            /**
             * Errors replace the state with an error resource until a later buffering, ready or
             * ended state overwrites it.
             */
            override fun onPlayerError(error: PlaybackException) {
                stateLiveData.value = Resource.error(error)
            }

        }
    }

    private val stateLiveData = MutableLiveData<Resource<PlaybackState>>()

    val state: LiveData<Resource<PlaybackState>>
        get() = stateLiveData

    private var mediaUri: Uri? = null

    abstract fun load(uri: Uri)

    /**
     * This block comes after stateLiveData, and initializers run in declaration order, so the
     * field exists before the listener can write to it.
     */
    init {
        player.addListener(listenerLazy)
    }

    protected fun setMediaUri(uri: Uri?) {
        mediaUri = uri
    }

    fun play() {
        // Playback state 3 is the player's ready state, the same as Player.STATE_READY in the
        // listener, and only then can playWhenReady resume playback.
        if (player.playbackState == 3) {
            player.playWhenReady = true
        } else {
            // reload the media when the player isn't ready
            val mediaUri = this.mediaUri
            // If no URI has been set, play does nothing.
            mediaUri?.let { load(it) }
        }
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
    }

    /**
     * Seeking to the start and setting playWhenReady replays the media even after it has ended.
     */
    fun restart() {
        player.seekTo(0L)
        player.playWhenReady = true
    }

    override fun onCleared() {
        player.release()
        player.removeListener(listenerLazy)
        super.onCleared()
    }
}
