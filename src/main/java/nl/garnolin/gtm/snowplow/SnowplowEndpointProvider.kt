/*
 * Resolves the Snowplow collector endpoint. Production always gets the fixed host; non-production
 * uses the Remote Config value when it is non-empty.
 */
package nl.garnolin.gtm.snowplow

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

internal class SnowplowEndpointProvider : UrlProvider {

    /**
     * Returns endpoint based on isProd and RemoteConfig
     */
    override fun resolveUrl(isProd: Boolean): String {
        var url = "collector.example"
        if (!isProd) {
            FirebaseRemoteConfig.getInstance().run {
                // An empty Remote Config string becomes null, so the fixed host is kept.
                getString(REMOTE_CONFIG_KEY)
            }.ifEmpty { null }?.let { endpoint ->
                url = endpoint
            }
        }
        return url
    }

    companion object {
        private const val REMOTE_CONFIG_KEY = "SNOWPLOW_NON_PROD_ENDPOINT"
    }
}
