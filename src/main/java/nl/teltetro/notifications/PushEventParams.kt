/*
 * Copies the cid field of a Firebase push message into a Parcelable, which can be turned back into
 * a Bundle under the same key.
 */
package nl.teltetro.notifications

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PushEventParams(
    private val cid: String? = null
) : Parcelable {

    fun toBundle(): Bundle = bundleOf(
        "cid" to cid
    )

    companion object {
        fun fromMessage(message: RemoteMessage): PushEventParams {
            val data = message.data
            // A missing key gives a null cid rather than an error.
            val channelId = data["cid"] as String?
            return PushEventParams(
                cid = channelId
            )
        }
    }
}
