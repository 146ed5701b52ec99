package nl.teltetro.data.websocket

/**
 * Incoming frame with 'o' as type.
 */
object OpenFrame : ResponseFrame()
