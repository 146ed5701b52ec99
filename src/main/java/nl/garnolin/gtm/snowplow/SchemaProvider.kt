package nl.garnolin.gtm.snowplow

/**
 * Implementations return the schema that SnowplowTracker attaches to every tracked event.
 */
interface SchemaProvider {

    /**
     * Resolve schema for PROD / non-PROD environment
     */
    fun resolveSchema(isProd: Boolean): String
}
