package app.di

/**
 * The name the player screens use for [IsPaused], the paused state of a [PlaybackItem].
 */
typealias PausedState = IsPaused
