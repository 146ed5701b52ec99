/*
 * Runtime exception wrapping the cause of a failed offer subscription.
 */
package nl.teltetro.data.exception

data class OfferSubscribeException(override val cause: Throwable?) : RuntimeException(cause)
