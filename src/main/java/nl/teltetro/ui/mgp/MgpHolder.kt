/*
 * Sealed base type for the click events MgpView passes to its listener.
 */
package nl.teltetro.ui.mgp

sealed class MgpHolder
