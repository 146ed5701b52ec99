/*
 * Pulls the login type out of a cookie string and reports it, together with the client id, as an
 * identity analytics event.
 */
package webview

class IdentityReporter(private val listener: AnalyticsListener?) {

    fun reportLoginType(rawCookie: String?, clientId: String): Boolean {
        // Splits the cookie into trimmed name=value pairs; "a=1; x-oidcp-logintype=pin" yields
        // "pin". A repeated name keeps its last value. A null cookie or a missing name returns
        // false without calling the listener.
        val trimmedLoginType =
            rawCookie?.split(";")
                ?.map { pair -> pair.split("=").map { item -> item.trim() } }
                ?.associate { pair -> pair.first() to pair.last() }
                ?.get("x-oidcp-logintype")
                ?: return false

        listener?.onAnalyticsEvents(
           listOf(
            mapOf(
                    "identity" to mapOf(
                        "client_id" to clientId,
                        "login_type" to trimmedLoginType
                    )
                )
            ))
        return true
    }
}
