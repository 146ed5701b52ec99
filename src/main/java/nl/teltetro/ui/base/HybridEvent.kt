package nl.teltetro.ui.base

/**
 * The events a HybridView page sends; the same as [UiEvent].
 */
typealias HybridEvent = UiEvent
