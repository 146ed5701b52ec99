/*
 * A single-method contract for turning a URL string into the Uri to request; as a fun interface it
 * can be given as a lambda.
 */
package app.ads

import android.net.Uri
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

fun interface UrlBuilder {
    @Throws(IOException::class, GooglePlayServicesNotAvailableException::class, GooglePlayServicesRepairableException::class)
    fun buildUrl(url: String): Uri
}
