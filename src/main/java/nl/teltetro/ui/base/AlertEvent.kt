/*
 * Event that carries an alert's title text and its button label.
 */
package nl.teltetro.ui.base

data class AlertEvent(val title: String, val button: String) :
    UiEvent()
