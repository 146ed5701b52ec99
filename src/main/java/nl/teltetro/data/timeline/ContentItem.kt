/*
 * Models a timeline article that Moshi decodes from JSON and that can be passed between Android
 * components as a Parcelable. A few display values are derived once from images and comments when
 * the item is constructed. writeToParcel and ContentItemCreator work as a pair: the creator reads
 * fields back in exactly the order they were written. Nullable lists are preceded by a presence
 * flag and a size. Related items are parcelled polymorphically as TimelineItem, so no concrete
 * type is fixed here.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import app.util.DateParceler
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.comments.CommentItemResponse
import java.util.Date

@JsonClass(generateAdapter = true)
data class ContentItem(@Json(name = "id")        override val id:          Int,
                       @Json(name = "publishedAt") override val publishedAt: Date,
                       @Json(name = "format")    val format:       TimelineLayout,
                       @Json(name = "title")     override val title:       String,
                       @Json(name = "intro")     val intro:          String?,
                       @Json(name = "images")    val images:         Images,
                       @Json(name = "tags")      override val tags:         List<Tag>?,
                       @Json(name = "comments")  override val comments:      FeaturedComments,
                       @Json(name = "html")      override val html:         String?,
                       @Json(name = "url")       override val url:            String?,
                       @Json(name = "related")   override val related:      List<TimelineItem>?,
                       @Json(name = "partners")  override val partners:     List<Partner>?)
                       : TimelineItem(id, publishedAt), Parcelable {

    /**
     * These values are computed once at construction; because images and comments are vals, the
     * copies stay in step with them.
     */
    override val imageUrl2: String? = images.formattedTimeline
    private val imageTitle: String? = images.formattedCover
    private val commentCount: Int = comments.count
    private val commentItems: List<CommentItemResponse>? = comments.featured

    /**
     * index is answered with the total comment count from comments.count.
     */
    override val index: Int
        get() = commentCount

    override val cover: String?
        get() = imageTitle

    /** The detail screen's header image: the header image, else the cover. */
    override val imageUrl: String?
        get() = images.formattedHeader ?: imageTitle

    override val featuredComments: List<CommentItemResponse>?
        get() = commentItems

    override fun describeContents() = 0

    /**
     * Write order is a contract with createFromParcel below; adding, removing or reordering a
     * field here without the same change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(id)
        DateParceler.writeDate(publishedAt, this, flags)
        writeString(format.name)
        writeString(title)
        writeString(intro)
        images.writeToParcel(this, 0)

        // Nullable lists are written as a flag and then a size: null writes 0, while two tags
        // write 1, 2 and then both tags, so the reader can tell null from empty.
        val tmpTags = tags
        if (tmpTags != null) {
            writeInt(1)
            writeInt(tmpTags.size)
            for (i in tmpTags) {
                i.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }

        comments.writeToParcel(this, 0)
        writeString(html)
        writeString(url)

        val tmpRelated = related
        if (tmpRelated != null) {
            writeInt(1)
            writeInt(tmpRelated.size)
            for (i in tmpRelated) {
                // writeParcelable records the concrete class name ahead of the data, so any
                // TimelineItem subclass can be rebuilt on read.
                writeParcelable(i, flags)
            }
        } else {
            writeInt(0)
        }

        val tmpPartners = partners
        if (tmpPartners != null) {
            writeInt(1)
            writeInt(tmpPartners.size)
            for (i in tmpPartners) {
                i.writeToParcel(this, 0)
            }
        } else {
            writeInt(0)
        }
    }

    class ContentItemCreator : Parcelable.Creator<ContentItem> {
        override fun createFromParcel(parcel: Parcel): ContentItem = parcel.run {
            val id = readInt()
            val publishedAt = DateParceler.readDate(this)
            // valueOf throws if the stored name is no longer a TimelineLayout constant, and the !!
            // throws if the string read is null.
            val format = TimelineLayout.valueOf(readString()!!)
            val title = readString()
            val intro = readString()
            val images = Images.CREATOR.createFromParcel(this)
            var tags: ArrayList<Tag>? = null
            if (readInt() != 0) {
                val tagsLength = readInt()
                tags = ArrayList(tagsLength)
                for (i in 0 until tagsLength) {
                    tags.add(Tag.CREATOR.createFromParcel(this))
                }
            }
            val comments = FeaturedComments.CREATOR.createFromParcel(this)
            val html = readString()
            val url = readString()
            var related: ArrayList<TimelineItem>? = null
            if (readInt() != 0) {
                val relatedLength = readInt()
                related = ArrayList(relatedLength)
                for (i in 0 until relatedLength) {
                    // The class loader lets Android find and instantiate whichever TimelineItem
                    // subclass was written.
                    related.add(readParcelable<TimelineItem>(ContentItem::class.java.classLoader))
                }
            }
            var partners: ArrayList<Partner>? = null;
            if (readInt() != 0) {
                val partnersLength = readInt()
                partners = ArrayList(partnersLength)
                for (i in 0 until partnersLength) {
                    partners.add(Partner.CREATOR.createFromParcel(this))
                }
            }

            // title!! holds for parcels produced by writeToParcel, which always writes the
            // non-null title; a null read here throws.
            return ContentItem(id, publishedAt, format, title!!, intro, images, tags, comments, html, url, related, partners)
        }

        override fun newArray(size: Int) = arrayOfNulls<ContentItem>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentItem> = ContentItem.ContentItemCreator()
    }

}
