/*
 * Represents a partner by its name, which Moshi maps to JSON and which is passed between Android
 * components as a Parcelable holding that single string.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Partner(
        /**
         * Partner name
         */
        @Json(name = "name")
        val name: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Partner> = object : Parcelable.Creator<Partner> {
            override fun createFromParcel(parcel: Parcel): Partner {
                // The !! relies on the parcel having been written by writeToParcel, which writes a
                // non-null name. A parcel that holds null here throws.
                return Partner(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Partner?> {
                return arrayOfNulls(size)
            }
        }
    }
}
