/*
 * Visual states of one poll answer row, each with its own colors.
 */
package nl.teltetro.ui.poll

enum class AnswerState {
  DEFAULT,
  WON,
  VOTED_FOR
}
