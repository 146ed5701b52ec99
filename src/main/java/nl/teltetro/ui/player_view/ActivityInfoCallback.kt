package nl.teltetro.ui.player_view

/**
 * What the video player asks of the screen that hosts it: whether it may go full screen on its own
 * (on rotation to landscape), and to turn the activity to an orientation with or without the full
 * screen UI.
 */
interface ActivityInfoCallback {
    fun canEnterFullScreen(): Boolean = false

    fun requestOrientation(orientation: Int, showFullscreen: Boolean)
}
