/*
 * Declares starting the Adjust tracker and logging an event by name.
 */
package nl.teltetro.analytics.adjust

interface AdjustTracker {

    fun start()

    fun logEvent(event: String)
}
