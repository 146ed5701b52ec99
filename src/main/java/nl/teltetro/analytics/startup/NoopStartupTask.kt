package nl.teltetro.analytics.startup

/**
 * Provides task that doesn't do anything.
 */
object NoopStartupTask : StartupTask {
    /**
     * Fills a StartupTask binding where no startup work is needed; returns immediately.
     */
    override fun execute() = Unit
}
