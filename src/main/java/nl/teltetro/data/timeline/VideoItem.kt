/*
 * A video entry in the timeline: a TimelineItem subtype that Moshi builds from JSON and that
 * Android passes around as a Parcelable. Several inherited properties are derived from nested
 * objects when the item is constructed. writeToParcel and CREATOR must stay in lockstep. Each
 * nullable list goes into the parcel as a 1 or 0 presence flag, followed by its size and elements
 * when present.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.util.DateParceler
import nl.teltetro.data.comments.CommentItemResponse
import java.util.Date

@JsonClass(generateAdapter = true)
data class VideoItem(
    @Json(name = "id")
    override val id: Int,
    @Json(name = "publishedAt")
    override val publishedAt: Date,
    @Json(name = "title")
    override val title: String,
    @Json(name = "images")
    val images: Images,
    @Json(name = "video")
    val video: Video,
    @Json(name = "tags")
    override val tags: List<Tag>?,
    @Json(name = "comments")
    override val comments: FeaturedComments,
    @Json(name = "html")
    override val html: String?,
    @Json(name = "url")
    override val url: String?,
    @Json(name = "related")
    override val related: List<TimelineItem>?,
    @Json(name = "partners")
    override val partners: List<Partner>?,
    @Json(name = "adTag")
    val adTag: String? = null
) : TimelineItem(id, publishedAt), Parcelable {

    /**
     * These derived values are computed at construction and are not written to the parcel.
     * createFromParcel gets them back by passing comments through the constructor again.
     */
    override val featuredComments: List<CommentItemResponse>? = comments.featured
    /**
     * index takes its value from the comment count, not from a position in a list.
     */
    override val index: Int = comments.count

    private val timelineImage: String? = images.timeline
    /**
     * The public image URL comes from formattedCover, while the timeline image is kept privately.
     */
    override val imageUrl: String? = images.formattedCover

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            // The date is written through DateParceler and read back with its readDate at the same
            // position.
            DateParceler.instance.writeDate(publishedAt, this, flags)
            writeString(title)
            // images and video write only their fields and no class name, so the reader calls
            // their CREATOR directly at this point.
            images.writeToParcel(this, 0)
            video.writeToParcel(this, 0)
            tags?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { it.writeToParcel(this, 0) }
            } ?: writeInt(0)
            comments.writeToParcel(this, 0)
            writeString(html)
            writeString(url)
            related?.let {
                writeInt(1)
                writeInt(it.size)
                // related uses writeParcelable, which also records each element's concrete class,
                // because the list is typed as TimelineItem.
                it.forEach { writeParcelable(it, flags) }
            } ?: writeInt(0)
            partners?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { it.writeToParcel(this, 0) }
            } ?: writeInt(0)
            // adTag is written last, and a null string reads back as null.
            writeString(adTag)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
            // The arguments are read in constructor order, which matches the write order above
            // field by field.
            override fun createFromParcel(p: Parcel) = VideoItem(
                p.readInt(),
                DateParceler.instance.readDate(p),
                p.readString()!!,
                Images.CREATOR.createFromParcel(p),
                Video.CREATOR.createFromParcel(p),
                if (p.readInt() != 0) p.readInt().let { size ->
                    ArrayList<Tag>(size).apply {
                        for (i in size downTo 1) {
                            // Tags are written without a class name, so Tag.CREATOR reads each one
                            // directly.
                            this += Tag.CREATOR.createFromParcel(p)
                        }
                    }
                } else {
                    null
                },
                FeaturedComments.CREATOR.createFromParcel(p),
                p.readString(),
                p.readString(),
                if (p.readInt() != 0) p.readInt().let { size ->
                    ArrayList<TimelineItem>(size).apply {
                        for (i in size downTo 1) {
                            // The class loader of VideoItem resolves the class name that
                            // writeParcelable stored for each related element.
                            this += p.readParcelable<TimelineItem>(VideoItem::class.java.classLoader)
                        }
                    }
                } else {
                    null
                },
                if (p.readInt() != 0) {
                    p.readInt().let { size ->
                        ArrayList<Partner>(size).apply {
                            for (i in size downTo 1) {
                                // Partners are read the same way, with their own CREATOR, because
                                // they were written without a class name.
                                this += Partner.CREATOR.createFromParcel(p)
                            }
                        }
                    }
                } else {
                    null
                },
                p.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<VideoItem>(size)
        }
    }
}
