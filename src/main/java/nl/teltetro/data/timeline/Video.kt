/*
 * Holds a playable video that Moshi reads from JSON and that can travel in an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order: id,
 * type, duration, a presence flag for streams followed by its size and entries, then showAds as an
 * int.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Video(
    @Json(name = "id")
    val id: String,
    @Json(name = "type")
    val type: String,
    @Json(name = "duration")
    val duration: Long,
    @Json(name = "streams")
    val streams: List<Streams>?,
    @Json(name = "showAds")
    val showAds: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(type)
            writeLong(duration)
            if (streams != null) {
                // The flag 1 marks a present list and is followed by its size. An empty list
                // writes 1 then 0, so it comes back empty rather than null.
                writeInt(1)
                writeInt(streams.size)
                streams.forEach { it.writeToParcel(this, 0) }
            } else {
                writeInt(0)
            }
            // The Boolean is stored as an int because the reader restores it with readInt() != 0.
            writeInt(if (showAds) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel) = Video(
                source.readString()!!,
                source.readString()!!,
                source.readLong(),
                if (source.readInt() != 0) source.readInt().let { size ->
                    ArrayList<Streams>(size).apply {
                        // The loop counts down only so that it runs size times. With size 3, it
                        // reads three Streams in the order they were written.
                        for (i in size downTo 1) {
                            this += Streams.CREATOR.createFromParcel(source)!!
                        }
                    }
                } else {
                    // A flag of 0 means streams was null when written.
                    null
                },
                source.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<Video>(size)
        }
    }
}
