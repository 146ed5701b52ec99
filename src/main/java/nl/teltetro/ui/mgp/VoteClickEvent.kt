/*
 * Carries the id of a vote click, typed as an MgpHolder.
 */
package nl.teltetro.ui.mgp

data class VoteClickEvent(
    val id: Long
) : MgpHolder()
