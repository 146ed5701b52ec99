package core.data.state

/**
 * Whether a panel (such as the comments panel) is open or closed.
 */
enum class OpenState {
    OPEN,
    CLOSED
}
