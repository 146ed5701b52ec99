/*
 * Immutable value pairing a list position and count with an initial-insert flag.
 */
package nl.teltetro.ui.player

data class ListUpdateEvent(
        val position: Int,
        val count: Int,
        val isInitialInsert: Boolean
)
