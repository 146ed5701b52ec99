package app.di

/**
 * The name the player screens use for [HasError], the failed state of a [PlaybackItem].
 */
typealias ErrorState = HasError
