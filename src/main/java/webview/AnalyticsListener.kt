/*
 * Callback for analytics events; each event maps a category key, such as identity, to string
 * fields.
 */
package webview

interface AnalyticsListener {
    fun onAnalyticsEvents(events: List<Map<String, Map<String, String>>>)
}
