package nl.teltetro.data.websocket

/**
 * This represents a sealed class of actions that can be performed on the websocket.
 */
sealed class WebsocketAction : Identifiable
