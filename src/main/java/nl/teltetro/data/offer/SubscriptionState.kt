/*
 * Subscription state of one offer url. Only SUBSCRIBED and UNSUBSCRIBED count as resolved.
 */
package nl.teltetro.data.offer

enum class SubscriptionState {
	SUBSCRIBED,
	UNSUBSCRIBED,
	LOADING,
	UNKNOWN;

	fun isResolved() = this == SUBSCRIBED || this == UNSUBSCRIBED
}
