package nl.teltetro.data.websocket

/**
 * Incoming frame with 'c' as type.
 */
object ConnectedFrame : ResponseFrame()
