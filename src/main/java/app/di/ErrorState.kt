package app.di

/**
 * The exception may be null for a failure with no cause.
 */
data class ErrorState(val exception: Exception?) : PlaybackState()
