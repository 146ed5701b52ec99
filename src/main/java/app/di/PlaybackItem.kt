package app.di

open class PlaybackItem(
    val mediaId: String?,
    val mediaUrl: String?,
    private val extra: Any?,
    var state: PlaybackState = IdleState
) {

    fun pauseAt(progress: Int, duration: Int) {
        state = PausedState(progress, duration)
    }

    // Starts from progress 0 with the given duration.
    fun startPlaying(duration: Int) {
        state = PlayingState(duration = duration)
    }

    fun stop() {
        state = IdleState
    }

    fun fail(e: Exception?) {
        state = ErrorState(e)
    }

    /**
     * Any update switches to playing and keeps the duration, e.g. PausedState(10, 300) then 20 gives
     * PlayingState(20, 300); otherwise duration becomes 0.
     */
    fun updateProgress(progress: Int) {
        val duration = when (val s = state) {
            is PausedState -> s.duration
            is PlayingState -> s.duration
            else -> 0
        }

        state = PlayingState(progress, duration)
    }
}
