package nl.teltetro.analytics.startup

/**
 * Provides task that should be executed at the start of the application.
 */
interface StartupTask {

    /**
     * Called once from QApp.onCreate, after the injection container has started.
     */
    fun execute()
}
