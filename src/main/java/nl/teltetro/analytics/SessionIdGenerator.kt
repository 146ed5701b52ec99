package nl.teltetro.analytics

/**
 * Makes the player session id that analytics player events carry; one per played item.
 */
object SessionIdGenerator {
    fun generate(): String = AnalyticsPlayerObject.createSessionId()
}
