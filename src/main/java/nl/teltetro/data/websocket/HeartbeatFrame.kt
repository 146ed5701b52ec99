package nl.teltetro.data.websocket

/**
 * Incoming frame with 'h' as type.
 * This means that the connection is still alive.
 */
object HeartbeatFrame : ResponseFrame()
