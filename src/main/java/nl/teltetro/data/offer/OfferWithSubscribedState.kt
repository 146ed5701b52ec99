/*
 * Pairs an offer with whether its url resolved to SUBSCRIBED.
 */
package nl.teltetro.data.offer

data class OfferWithSubscribedState(val offer: OfferItemResponse, val isSubscribed: Boolean)
