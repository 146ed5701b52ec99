/*
 * Describes an HTML source and a flag for passing authentication, readable from JSON and carried
 * across Android components as a Parcelable.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Html(
    @Json(name = "src") val src: String,
    @Json(name = "passAuthentication") val passAuthentication: Boolean
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(src)
        dest.writeInt(if (passAuthentication) 1 else 0)
    }

    class HtmlCreator : Parcelable.Creator<Html> {
        /**
         * Kotlin evaluates arguments left to right, so the string is read before the flag,
         * matching writeToParcel; a null string read here throws.
         */
        override fun createFromParcel(dest: Parcel) = Html(dest.readString()!!, dest.readInt() != 0)

        override fun newArray(size: Int) = arrayOfNulls<Html>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Html> = HtmlCreator()
    }
}
