/*
 * Models server-resolved links as JSON-mapped, parcelable variants that can be returned wherever a
 * ResolvableLink is expected.
 */
package nl.teltetro.data.universalLink

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

sealed class RemoteResolvableLinkType: ResolvableLink, Parcelable {

    /**
     * The id is read and written under the JSON key tab-id, not tabId.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Tab(@Json(name = "tab-id") val tabId: String) : RemoteResolvableLinkType()

    /**
     * Keeps the received JSON type string as is.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class NotSupported(@Json(name = "type") val type: String) : RemoteResolvableLinkType()
}
