/*
 * Sealed root for action events, so a when over its subtypes can be exhaustive.
 */
package nl.teltetro.ui.base

sealed class ActionEvent
