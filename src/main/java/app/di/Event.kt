package app.di

/**
 * Each instance delivers its content once; send a new Event to deliver again.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    // Hands out the content only on the first call; later calls get null.
    fun getContentIfNotHandled(): T? {
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }
}
