/*
 * Adds listener and consent query parameters to ad stream URLs. buildUrl reads the first consent
 * record and asks resolveAdvertisingId for an id: the advertising id when consents.allPurposes is
 * true, otherwise the id kept by AppIdStore. It then writes that id, the consent string and a
 * seconds timestamp into the URL with OkHttp's builder. Both lookups block the calling thread.
 */
package app.ads

import android.content.Context
import android.net.Uri
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import nl.teltetro.data.user.consent.ConsentRepository
import nl.teltetro.data.user.consent.Consents
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.IOException

class AdUrlBuilder(
    private val context: Context,
    private val appStore: AppIdStore,
    private val consentRepository: ConsentRepository
) : UrlBuilder {

    @Throws(IOException::class, GooglePlayServicesNotAvailableException::class, GooglePlayServicesRepairableException::class)
    private fun resolveAdvertisingId(consents: Consents): String {
        val appUniqueId = appStore.uniqueId
        // Without consent the app's own unique id is used instead of the advertising id.
        return if (!consents.allPurposes) {
            appUniqueId
        } else {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                advertisingIdInfo.id
            } catch (e: Throwable) {
                // Only IllegalStateException is rethrown; anything else falls back to the app's own id.
                if (e is IllegalStateException) {
                    throw e
                } else {
                    appUniqueId
                }
            }
        }
    }

    @Throws(IOException::class, GooglePlayServicesNotAvailableException::class, GooglePlayServicesRepairableException::class)
    override fun buildUrl(originalUrl: String): Uri {
        // blockingGet waits for the first consent record, so buildUrl must run where blocking is
        // acceptable, and an error from that Single surfaces here as an exception.
        val consents = consentRepository.firstConsents().blockingGet()

        val advertisingIdInfo: String = resolveAdvertisingId(consents)

        // Whole seconds since the epoch, so 12_345 ms gives 12; it becomes the aw_0_1st.skey
        // value.
        val seconds = System.currentTimeMillis() / 1000

        // listenerId is appended with addQueryParameter, so a listenerId already in the URL stays
        // beside the new one, while the set calls replace any existing values for their names.
        return originalUrl.toHttpUrlOrNull()
            ?.newBuilder()
            ?.addQueryParameter("listenerId", advertisingIdInfo)
            ?.setQueryParameter("aw_0_req.gdpr", "true")
            ?.setQueryParameter("aw_0_req.userConsentV2", consents.consentString)
            ?.setQueryParameter("aw_0_1st.playerid", "dpg-app-android")
            ?.setQueryParameter("aw_0_1st.skey", seconds.toString())
            ?.build()?.let {
                Uri.parse(it.toString())
            } ?: Uri.parse(originalUrl) // a URL OkHttp cannot parse is played as given
    }
}
