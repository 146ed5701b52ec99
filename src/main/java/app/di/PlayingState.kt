package app.di

/**
 * The name the player screens use for [IsPlaying], the playing state of a [PlaybackItem].
 */
typealias PlayingState = IsPlaying
