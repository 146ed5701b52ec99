/*
 * Connects the app to the Adjust SDK. start configures it with the app token in production mode,
 * applies the user's consent and links activity resume and pause to Adjust. logEvent maps four
 * fixed event names to tokens from QAdjustConfig and checks consent again before each tracked
 * event. Calling start a second time registers the lifecycle callbacks again.
 */
package nl.teltetro.analytics.adjust

import android.app.Activity
import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import app.util.SimpleActivityLifecycleCallbacks
import nl.teltetro.data.user.consent.ConsentRepository

internal class AdjustTrackerImpl(
    private val app: Application,
    private val config: QAdjustConfig,
    private val consentRepository: ConsentRepository
) : AdjustTracker {

    override fun start() {
        configure(app)
    }

    override fun logEvent(event: String) {
        // Unmapped names, and names whose token is null in the config, are dropped without
        // touching Adjust.
        eventToken(event)?.let { token ->
            applyConsent()
            Adjust.trackEvent(AdjustEvent(token))
        }
    }

    private fun configure(application: Application) {
        val envAppToken: String = config.appToken
        val environment = "production"
        // This local config shadows the constructor's config property for the rest of the method.
        val config = AdjustConfig(application, envAppToken, environment)
        Adjust.onCreate(config)
        applyConsent()
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    private fun applyConsent() {
        // Blocks the calling thread until the first consent value arrives. Adjust stays enabled
        // only when consent covers all purposes, and setEnabled is called only when the current
        // state differs.
        val consents = consentRepository.firstConsents().blockingGet()
        if (Adjust.isEnabled() != consents.allPurposes) {
            Adjust.setEnabled(consents.allPurposes)
        }
    }

    private fun eventToken(event: String): String? =
        when (event) {
            "audio_started" -> config.startAudioEventToken
            "audio_stop" -> config.stopAudioEventToken
            "login_success" -> config.loginEventToken
            "message_sent" -> config.messageEventToken
            else -> null
        }

    /**
     * Forwards resume and pause of each activity to Adjust, which uses them to track sessions.
     */
    private class AdjustLifecycleCallbacks : SimpleActivityLifecycleCallbacks() {

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }
    }
}
