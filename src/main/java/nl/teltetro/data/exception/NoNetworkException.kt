/*
 * Single shared exception signalling the internet connection is unavailable.
 */
package nl.teltetro.data.exception

object NoNetworkException : RuntimeException("Internet connection unavailable")
