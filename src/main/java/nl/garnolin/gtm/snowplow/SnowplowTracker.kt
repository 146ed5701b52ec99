/*
 * Turns Tag Manager parameter maps into Snowplow structured events or screen views, each carrying
 * a self-describing context built from the map under one resolved schema. The endpoint and schema
 * are fixed once at construction from isProd. The tracker itself lives in an inner holder that
 * reads consent on every send and rebuilds the tracker under a different app id when consent has
 * changed. Consent reads block the calling thread until the repository's first value arrives,
 * including during construction.
 */
package nl.garnolin.gtm.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.util.TimeMeasure
import nl.teltetro.data.user.consent.ConsentRepository
import java.util.concurrent.TimeUnit

class SnowplowTracker(
    context: Context,
    consentRepository: ConsentRepository,
    urlProvider: UrlProvider,
    customDataSchemaProvider: SchemaProvider,
    isProd: Boolean
) {

    /**
     * Owns the current TrackerController and the consent value it was built for, so that the
     * tracker matches the latest consent.
     */
    private class TrackerHolder(
        private val context: Context,
        private val appId: String,
        private val endpoint: String,
        private val consentRepository: ConsentRepository
    ) {
        /**
         * Declared before tracker, because the tracker initializer reads this value when it builds
         * the first tracker.
         */
        private var lastConsent: Boolean = hasConsent()
        private var tracker = createTracker(lastConsent)

        /**
         * Applies the fixed tracker options shared by the consented and the anonymous tracker
         */
        private fun configure(config: TrackerConfiguration) = config.apply {
            sessionContext(true)
            screenContext(true)
            platformContext(true)

            base64encoding(false)
            geoLocationContext(false)

            applicationContext(true)
            diagnosticAutotracking(false)
            exceptionAutotracking(false)
            installAutotracking(false)
            lifecycleAutotracking(false)
            screenViewAutotracking(false)
        }

        private fun createTracker(withConsent: Boolean): TrackerController =
            if (withConsent) {
                configure(TrackerConfiguration(appId))
            } else {
                // Without consent, the app id gets an .anon suffix, so an id A becomes A.anon and
                // anonymous events are kept apart. Both variants share namespace dpg, POST to the
                // endpoint and 30-minute foreground and background session timeouts.
                configure(TrackerConfiguration("$appId.anon"))
            }.let { config ->
                Snowplow.createTracker(
                    context,
                    "dpg",
                    NetworkConfiguration(
                        endpoint,
                        HttpMethod.POST
                    ),
                    SessionConfiguration(
                        TimeMeasure(30, TimeUnit.MINUTES),
                        TimeMeasure(30, TimeUnit.MINUTES)
                    ),
                    config
                )
            }

        private fun hasConsent(): Boolean = consentRepository.firstConsents().blockingGet().allPurposes

        fun getTracker(): TrackerController {
            val consent = hasConsent()
            // A tracker is rebuilt only when consent flips. A change from true to false builds a
            // new .anon tracker, while repeated false reads reuse the current one.
            if (consent != lastConsent) {
                tracker = createTracker(consent)
            }
            lastConsent = consent

            return tracker
        }
    }

    /**
     * Building the holder already reads consent and creates the first tracker, so this constructor
     * blocks until consent is known.
     */
    private val trackerHolder = TrackerHolder(context, "YOUR_APP_ID", urlProvider.resolveUrl(isProd), consentRepository)
    private val dataSchema = customDataSchemaProvider.resolveSchema(isProd)

    private fun getTracker(): TrackerController = trackerHolder.getTracker()

    /**
     * Get param from params map
     * @param key
     * @param defaultValue
     * @param filterEmpty valid string should be not null and not empty
     * @return non null String
     */
    private fun Map<String, Any>.getParam(key: String, defaultValue: String, filterEmpty: Boolean): String = (get(key) as String?)?.let { param ->
        if (filterEmpty) {
            // With filterEmpty, "" falls back to the default; without it, "" is returned
            // unchanged. Only an absent or null value uses the default in both modes, and a
            // non-String value fails the cast.
            param.ifEmpty { null }
        } else {
            param
        }
    } ?: defaultValue

    companion object {
        /**
         * Collection of keys that is internal for GTM,
         * therefore filtered from analytics payload
         */
        private val reservedKeys = arrayOf("setCategory", "setAction", "setLabel")
    }

    /**
     * Tracks event, uses GTM payload to build custom event.
     */
    private fun trackEvent(map: Map<String, Any>) {
        // With filterEmpty false, an empty setCategory is sent as "", and only a missing key gives
        // "IDs".
        val category = map.getParam("setCategory", "IDs", false)
        val action = map.getParam("setAction", "AutoEvent", false)
        val label = map.getParam("setLabel", "Label", false)

        // Only the three GTM keys are dropped. Every other entry, including method, goes into the
        // custom context.
        val customData = map
            .filterKeys { !reservedKeys.contains(it) }

        Structured.builder()
            .category(category)
            .action(action)
            .label(label)
            .customContext(listOf(SelfDescribingJson(dataSchema, customData)))
            .build().also { getTracker().track(it) }
    }

    /**
     * Tracks page view, uses GTM payload to build custom event.
     */
    private fun trackPageView(map: Map<String, Any>) {
        // A missing or empty url_name becomes the fixed URL, which is sent as the previous screen
        // name. A missing screen_name gives an empty name.
        val urlName = map.getParam("url_name", "https://station.example", true)
        val screenName = map.getParam("screen_name", "", false)

        // Unlike trackEvent, the whole map, reserved keys included, goes into the context.
        ScreenView.builder()
            .name(screenName)
            .previousName(urlName)
            .customContext(listOf(SelfDescribingJson(dataSchema, map)))
            .build().also { getTracker().track(it) }
    }

    /**
     * Main tracker method responsible for routing the collector payload.
     * And sending it to corresponding track method.
     */
    fun track(map: Map<String, Any>) {
        // A map whose method is absent or is neither page_view nor event is dropped without
        // tracking.
        when (map["method"]) {
            "page_view" -> trackPageView(map)
            "event" -> trackEvent(map)
        }
    }
}
