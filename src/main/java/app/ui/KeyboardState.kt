package app.ui

/**
 * A status of the keyboard:
 * @see [OPEN] when it's shown on the screen
 * @see [CLOSED] when it's hidden
 */
enum class KeyboardState {
    /**
     * Only two values, so every keyboard height maps to one of them.
     */
    OPEN,
    CLOSED,
}
