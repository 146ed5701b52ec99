/*
 * Enumerates the two tabs, TIMELINE and PLAYER.
 */
package nl.teltetro.ui.mgp

enum class MgpTab {
    TIMELINE, PLAYER
}
