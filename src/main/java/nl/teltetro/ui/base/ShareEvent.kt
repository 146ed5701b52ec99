/*
 * Singleton action event that asks for a share and carries no data.
 */
package nl.teltetro.ui.base

object ShareEvent : ActionEvent()
