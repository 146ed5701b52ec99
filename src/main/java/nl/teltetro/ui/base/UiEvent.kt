/*
 * Closed set of one-off UI events. The singletons carry no data, navigation carries a URL and an
 * in-app flag, and a height change carries the new height.
 */
package nl.teltetro.ui.base

sealed class UiEvent

object DismissEvent : UiEvent()

object BackEvent : UiEvent()

object ReloadEvent : UiEvent()

object CloseEvent : UiEvent()

object OpenEvent : UiEvent()

object RetryEvent : UiEvent()

data class NavigateEvent(val url: String, val inApp: Boolean) : UiEvent()

data class ChangedHeight(val newHeight: Int) : UiEvent()
