package nl.teltetro.ui.poll

/**
 * Four display states of a whole poll, held by PollData.
 */
enum class PollViewState {
  VOTING,
  RESULTS,
  HIDDEN,
  VOTED
}
