package nl.teltetro.data.mgp

/**
 * Not a one-to-one copy of MgpPhase: VOTED, VOTING_ROUND_ENDED and FINISHED have no same-named
 * phase.
 */
enum class MgpViewState {
    /** MGP is not visible to the user. */
    HIDDEN,

    /** MGP is visible, and the user is able to vote for a candidate. */
    VOTING,

    /** MGP is visible, the voting round is still open but the user already voted for a candidate. */
    VOTED,

    /** MGP is visible and the current voting round has ended. */
    VOTING_ROUND_ENDED,

    /** MGP is visible, the voting process is completely finished and the winner is shown. */
    FINISHED
}
