/*
 * Models a timeline entry that carries a social post, read from JSON by Moshi and passed between
 * Android components as a Parcelable. writeToParcel and SocialItemCreator.createFromParcel handle
 * the fields in one shared order: id, date, title, url, description, then the nested Social. A
 * Parcel is read back strictly in sequence, so any change to one side must be made to the other.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import app.util.DateParceler
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class SocialItem(
    @Json(name = "id") override val id: Int,
    @Json(name = "publishedAt") override val publishedAt: Date,
    @Json(name = "title") override val title: String,
    @Json(name = "url") override val url: String?,
    @Json(name = "description") override val description: String,
    @Json(name = "social") val social: Social
) : TimelineItem(id, publishedAt) {

    /**
     * The TimelineItem itemId value is this item's id.
     */
    override val itemId: Int
        get() = id
    /**
     * publishDate, subtitle and imageUrl return publishedAt, title and url, so JSON built from
     * these getters keeps this class's own field names.
     */
    override val publishDate: Date
        get() = publishedAt
    override val subtitle: String
        get() = title
    override val imageUrl: String?
        get() = url

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        DateParceler.writeDate(publishedAt, dest, flags)
        dest.writeString(title)
        dest.writeString(url)
        dest.writeString(description)
        social.writeToParcel(dest, 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SocialItem?> = SocialItemCreator()
    }

    class SocialItemCreator : Parcelable.Creator<SocialItem?> {
        override fun createFromParcel(source: Parcel): SocialItem {
            return SocialItem(
                id = source.readInt(),
                publishedAt = DateParceler.readDate(source),
                title = source.readString()!!,
                url = source.readString(),
                description = source.readString()!!,
                social = Social.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<SocialItem?> {
            return kotlin.arrayOfNulls(size)
        }
    }
}
