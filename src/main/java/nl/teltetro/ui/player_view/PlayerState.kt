/*
 * Lists the states a video player can be in, from loading to error.
 */
package nl.teltetro.ui.player_view

enum class PlayerState {
    PLAYING,
    PAUSED,
    ENDED,
    LOADING,
    ERROR
}
