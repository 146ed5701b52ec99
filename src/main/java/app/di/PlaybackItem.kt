/*
 * Media item whose playback is a PlaybackState, replaced with a new state by each transition
 * method.
 */
package app.di

open class PlaybackItem(
    val mediaId: String?,
    val mediaUrl: String?,
    private val extra: Any?,
    var state: PlaybackState = IdleState
) {

    fun pauseAt(progress: Int, duration: Int) {
        state = IsPaused(progress, duration)
    }

    // Starts from progress 0 with the given duration.
    fun startPlaying(duration: Int) {
        state = IsPlaying(duration = duration)
    }

    fun stop() {
        state = IdleState
    }

    fun fail(e: Exception?) {
        state = HasError(e)
    }

    fun updateProgress(progress: Int) {
        // Keeps the duration from a paused or playing state; idle or error gives 0.
        val duration = when (val s = state) {
            is IsPaused -> s.duration
            is IsPlaying -> s.duration
            else -> 0
        }

        // Always ends in the playing state, so updating a paused item resumes it.
        state = IsPlaying(progress, duration)
    }
}
