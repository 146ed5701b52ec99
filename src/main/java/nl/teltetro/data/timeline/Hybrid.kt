/*
 * Describes a source with an optional start height and an authentication flag that defaults to
 * false when absent from JSON, and flattens them into a Parcel for Android.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Hybrid(
    @Json(name = "src") val src: String,
    @Json(name = "startHeight") val startHeight: Int?,
    @Json(name = "passAuthentication") val passAuthentication : Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(src)
        // a leading 1/0 marks whether startHeight is present
        if (startHeight != null) {
            dest.writeInt(1)
            dest.writeInt(startHeight)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (passAuthentication) 1 else 0)
    }

    class HybridCreator : Parcelable.Creator<Hybrid> {
        /**
         * Reads mirror writeToParcel left to right: for startHeight 120 and true the parcel holds
         * the string, then 1, 120, 1; for null only 0 precedes the flag, so the height read is
         * skipped.
         */
        override fun createFromParcel(dest: Parcel) = Hybrid(dest.readString()!!,
            if (dest.readInt() != 0) dest.readInt() else null, (dest.readInt() != 0))

        override fun newArray(size: Int): Array<Hybrid?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hybrid> = HybridCreator()
    }
}
