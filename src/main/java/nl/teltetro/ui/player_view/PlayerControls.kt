/*
 * Contract for controls that receive progress updates; inactive by default.
 */
package nl.teltetro.ui.player_view

interface PlayerControls {
    val isActive: Boolean
        get() = false

    fun update(progressPosition: Int, isAdjusterActive: Boolean)
}
