package app.connectivity

/**
 * Whether the device has a connected network.
 */
enum class ConnectionState {
    CONNECTED,
    DISCONNECTED
}
