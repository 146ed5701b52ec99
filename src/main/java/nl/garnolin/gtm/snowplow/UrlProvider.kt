package nl.garnolin.gtm.snowplow

/**
 * Implementations return the collector endpoint SnowplowTracker resolves once, at construction.
 */
interface UrlProvider {

    /**
     * Resolve endpoint for PROD / non-PROD environment
     */
    fun resolveUrl(isProd: Boolean): String
}
