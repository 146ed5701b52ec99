/*
 * Describes a social-media entry with a required type, an optional url and caption, and optional
 * media dimensions. Moshi maps it to JSON, and it is passed as a Parcelable. getAspectRatio turns
 * the dimensions into a width-to-height ratio.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Social(
        @Json(name = "type")
        val type: String,
        @Json(name = "url")
        val url: String?,
        @Json(name = "caption")
        val caption: String?,
        @Json(name = "mediaHeight")
        val mediaHeight: Int?,
        @Json(name = "mediaWidth")
        val mediaWidth: Int?
) : Parcelable {

    /**
     * The field order here must match createFromParcel exactly. Each nullable Int is written as a
     * presence flag of 1 or 0, followed by the value only when present, so a missing height takes
     * one int slot and a present one takes two.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(url)
        parcel.writeString(caption)
        if (mediaHeight != null) {
            parcel.writeInt(1)
            parcel.writeInt(mediaHeight)
        } else {
            parcel.writeInt(0)
        }
        if (mediaWidth != null) {
            parcel.writeInt(1)
            parcel.writeInt(mediaWidth)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns width divided by height, or 1 when either is missing, zero or negative. For example,
     * width 1080 and height 1350 give 0.8, and a null width gives 1.
     */
    fun getAspectRatio(): Float {
        val mediaHeight = (mediaHeight?.toFloat() ?: 0f)
        val mediaWidth = mediaWidth?.toFloat() ?: 0f
        return if (mediaWidth <= 0f || mediaHeight <= 0f) {
            1f
        } else {
            mediaWidth / mediaHeight
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Social> = object : Parcelable.Creator<Social> {
            override fun createFromParcel(parcel: Parcel): Social {
                // Arguments are evaluated left to right, so each readInt flag is read before its
                // value, matching the order used in writeToParcel.
                return Social(
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null)
            }

            override fun newArray(size: Int): Array<Social?> {
                return arrayOfNulls(size)
            }
        }
    }
}
