/*
 * Display states of an offer, each matched against server state strings through its label.
 */
package nl.teltetro.ui.offer

enum class OfferState(val label: String) {
    HIDDEN("hidden"),
    PREVIEW("preview"),
    RUNNING("running"),
    SUBSCRIBED("subscribed"),
    EXPIRED("expired")
}
