/*
 * Lists link destinations as one sealed parcelable type. Singleton objects stand for targets that
 * carry no data, and data classes carry a Uri or optional player settings.
 */
package nl.teltetro.data.universalLink

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class UniversalLink : Parcelable {
    @Parcelize
    object DefaultLinkType : UniversalLink()

    @Parcelize
    data class WebViewLinkType(val uri: Uri) : UniversalLink()

    /**
     * With the defaults, there is no channel and the video does not autoplay.
     */
    @Parcelize
    data class PlayerLinkType(val channelId: String? = null, val autoPlayVideo: Boolean = false) : UniversalLink()

    @Parcelize
    object MessagesLinkType : UniversalLink()

    @Parcelize
    object RemoteLinkType : UniversalLink()
}
