package nl.teltetro.ui.base

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Resource
import d.e.a.b.a0
import d.e.a.b.z0

abstract class PlayerViewModel(private val player: z0) : ViewModel() {
    /**
     * Lazy so one instance exists: the same object is passed to t in init and to z in onCleared.
     */
    private val listenerLazy by lazy {
        object : d.e.a.b.p0.b_2 {
            override fun z(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // buffering
                    2 -> stateLiveData.value = Resource.success(PlaybackState.LOADING)
                    // ready
                    3 -> {
                        if (playWhenReady) {
                            stateLiveData.value = Resource.success(PlaybackState.PLAY)
                        } else {
                            stateLiveData.value = Resource.success(PlaybackState.PAUSE)
                        }
                    }
                    // ended
                    4 -> stateLiveData.value = Resource.success(PlaybackState.ENDED)
                }
            }

            /**
             * Errors replace the state with an error resource until a later playback state of 2, 3
             * or 4 overwrites it.
             */
            override fun j(error: a0) {
                stateLiveData.value = Resource.error(error)
            }

        }
    }

    private val stateLiveData = MutableLiveData<Resource<PlaybackState>>()

    val state: LiveData<Resource<PlaybackState>>
        get() = stateLiveData

    private var mediaUri: Uri? = null

    abstract fun load(uri: Uri)

    init {
        player.t(listenerLazy)
    }

    protected fun setMediaUri(uri: Uri?) {
        mediaUri = uri
    }

    fun play() {
        // 3 is the value the listener treats as ready. If no uri was ever set, play does nothing.
        if (player.d() == 3) {
            player.D(true)
        } else {
            // reload the media when the player isn't ready
            val mediaUri = this.mediaUri
            mediaUri?.let { load(it) }
        }
    }

    fun pause() {
        player.D(false)
    }

    fun seekTo(position: Long) {
        player.d0(position)
    }

    fun restart() {
        player.d0(0L)
        player.D(true)
    }

    override fun onCleared() {
        // Runs once at ViewModel teardown, passing the same listener instance that init
        // registered.
        player.I0()
        player.z(listenerLazy)
        super.onCleared()
    }
}
