/*
 * Holds one stream variant's url, width, height, bit rate and orientation, all kept as strings as
 * they arrive in JSON. It carries them across Android components as a Parcelable.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Streams(
    @Json(name = "url")  val url: String,
    @Json(name = "width")  val width: String,
    @Json(name = "height")  val height: String,
    @Json(name = "bitRate") val bitRate: String,
    @Json(name = "orientation")  val orientation: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the positional arguments in createFromParcel, which reads
     * the five strings back in this same sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(width)
        dest.writeString(height)
        dest.writeString(bitRate)
        dest.writeString(orientation)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Streams?> = StreamsCreator()
    }

    class StreamsCreator : Parcelable.Creator<Streams?> {
        /**
         * Each read is asserted non-null, so a null string in the Parcel fails with a
         * NullPointerException.
         */
        override fun createFromParcel(source: Parcel): Streams {
            return Streams(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Streams?> {
            return kotlin.arrayOfNulls(size)
        }
    }
}
