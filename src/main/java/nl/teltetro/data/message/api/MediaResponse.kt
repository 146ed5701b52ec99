/*
 * Describes one media attachment with an optional type, URLs, duration and pixel size, readable
 * from JSON keys and passable between Android components as a Parcel. writeToParcel and CREATOR
 * must agree on field order: three strings, then duration, width and height.
 */
package nl.teltetro.data.message.api

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaResponse(
    @Json(name = "type") val type: String?,
    @Json(name = "media_url") val mediaUrl: String?,
    @Json(name = "thumb_url") val thumbUrl: String?,
    @Json(name = "duration") val duration: Double?,
    @Json(name = "width") val width: Int?,
    @Json(name = "height") val height: Int?
) : Parcelable {
    /**
     * Zero, because the parcel holds only strings and numbers and no file descriptors.
     */
    override fun describeContents(): Int = 0

    // Nullable numbers are written as a presence flag followed by the value.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(type)
        writeString(mediaUrl)
        writeString(thumbUrl)
        // For example, duration 12.5 writes 1 and then 12.5, while a null width writes only 0, so
        // the parcel length depends on which values are present.
        if (duration != null) {
            writeInt(1)
            writeDouble(duration)
        } else {
            writeInt(0)
        }
        if (width != null) {
            writeInt(1)
            writeInt(width)
        } else {
            writeInt(0)
        }
        if (height != null) {
            writeInt(1)
            writeInt(height)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaResponse> =
            object : Parcelable.Creator<MediaResponse> {
                // Reads in the same order writeToParcel wrote. Each readInt flag decides whether
                // the following value is read, so a 0 flag consumes nothing more.
                override fun createFromParcel(source: Parcel): MediaResponse = MediaResponse(
                    type = source.readString(),
                    mediaUrl = source.readString(),
                    thumbUrl = source.readString(),
                    duration = if (source.readInt() != 0) source.readDouble() else null,
                    width = if (source.readInt() != 0) source.readInt() else null,
                    height = if (source.readInt() != 0) source.readInt() else null
                )

                override fun newArray(size: Int): Array<MediaResponse?> = arrayOfNulls(size)
            }
    }
}
