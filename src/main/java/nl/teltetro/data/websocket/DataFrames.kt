package nl.teltetro.data.websocket

/**
 * Incoming frame with 'a' as type.
 * Frames received from Websocket server.
 */
data class DataFrames(val data: List<ResponseFrame>) : ResponseFrame()
