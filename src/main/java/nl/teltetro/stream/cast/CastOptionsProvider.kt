/*
 * Supplies the Cast framework's configuration: the receiver application id, media options with the
 * media session and notification turned off, and stopping the receiver app when a session ends; it
 * adds no further session providers.
 */
package nl.teltetro.stream.cast

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

/**
 * [OptionsProvider] for providing receiver application id and additional configuration
 * options for Cast.
 */
class CastOptionsProvider : OptionsProvider {

    /**
     * Returns the [CastOptions] used to configure Cast.
     */
    override fun getCastOptions(context: Context): CastOptions {
        // With the media session and notification disabled, the Cast framework itself posts
        // neither for a session.
        val mediaOptions = CastMediaOptions.Builder()
                .setMediaSessionEnabled(false)
                .setNotificationOptions(null)
                .build()

        return CastOptions.Builder()
                .setReceiverApplicationId("YOUR_CAST_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .setStopReceiverApplicationWhenEndingSession(true)
                .build()
    }

    /**
     * Null means no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }

}
