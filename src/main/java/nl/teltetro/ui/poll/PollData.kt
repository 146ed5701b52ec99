package nl.teltetro.ui.poll

import nl.teltetro.data.poll.PollAnswer

/**
 * Immutable snapshot of one poll for the UI, holding flags, texts, answers and its PollViewState.
 */
data class PollData(
  val pollId: Long,
  val isAuthenticationMandatory: Boolean = false,
  val isPublic: Boolean = false,
  val viewState: PollViewState,
  val title: String? = null,
  val description: String? = null,
  val headerImage: String? = null,
  val completedText: String? = null,
  val finishedText: String? = null,
  val answers: List<PollAnswer> = emptyList()
)
