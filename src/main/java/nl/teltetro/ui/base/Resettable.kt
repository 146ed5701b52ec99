/*
 * Contract for components that can be returned to their initial state.
 */
package nl.teltetro.ui.base

interface Resettable {
    fun reset()
}
