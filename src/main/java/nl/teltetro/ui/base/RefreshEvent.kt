/*
 * Singleton action event that asks for a refresh and carries no data.
 */
package nl.teltetro.ui.base

object RefreshEvent : ActionEvent()
