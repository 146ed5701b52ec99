/*
 * Enumerates five vote states, from LOST and WON to NORMAL.
 */
package nl.teltetro.ui.mgp

enum class MgpVoteState {
    LOST, WON, VOTED_FOR, VOTED_AGAINST, NORMAL
}
