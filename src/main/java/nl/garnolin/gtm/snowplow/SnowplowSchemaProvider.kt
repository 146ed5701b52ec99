/*
 * Resolves the Iglu schema used for custom context data. Production always gets the fixed 1-0-9
 * schema; non-production takes the Remote Config value, if present.
 */
package nl.garnolin.gtm.snowplow

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class SnowplowSchemaProvider : SchemaProvider {

    /**
     * Returns schema based on isProd and RemoteConfig
     */
    override fun resolveSchema(isProd: Boolean): String {
        var schema = "iglu:nl.pellatix/custom_data/jsonschema/1-0-9"
        if (!isProd) {
            FirebaseRemoteConfig.getInstance().run {
                // An empty result is turned into null by the next step, so the fixed schema stays.
                getString(REMOTE_CONFIG_KEY)
            }.ifEmpty { null }?.let { endpoint ->
                schema = endpoint
            }
        }
        return schema
    }

    companion object {
        private const val REMOTE_CONFIG_KEY = "SNOWPLOW_NON_PROD_SCHEMA"
    }
}
