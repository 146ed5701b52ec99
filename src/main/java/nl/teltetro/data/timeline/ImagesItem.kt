/*
 * Represents a timeline entry whose media is an Images group, decoded from JSON and Parcelable. It
 * passes id and publishedAt to TimelineItem and fills the overridden image, index and comment-list
 * properties from images and comments when the object is built. writeToParcel and CREATOR share
 * one field order: id, the date through DateParceler, title, the nested Images, url, tags,
 * comments and partners. Each nullable list is prefixed by a presence flag and a size.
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
public data class ImagesItem(
  @param:Json(name = "id") override val id: Int,
  @param:Json(name = "publishedAt") override val publishedAt: Date,
  @param:Json(name = "title") override val title: String,
  @param:Json(name = "images") public val images: Images,
  @param:Json(name = "url") override val url: String?,
  @param:Json(name = "tags") override val tags: List<Tag>?,
  @param:Json(name = "comments") override val comments: FeaturedComments,
  @param:Json(name = "partners") override val partners: List<Partner>?
) : TimelineItem(id, publishedAt), Parcelable {
  /**
   * Taken from the first content image at construction, so it is null when content is null or
   * empty; previewUrl below is computed by the same expression.
   */
  override val imageUrl: String? = images.content?.firstOrNull()?.formattedSrc
  private val previewUrl: String? = images.content?.firstOrNull()?.formattedSrc
  override val previewImageUrl: String?
    get() = previewUrl
  /**
   * index reports comments.count as it was when the object was built.
   */
  private val commentCount: Int = comments.count
  override val index: Int
    get() = commentCount
  private val commentItems: List<CommentItemResponse>? = comments.featured
  override val commentList: List<CommentItemResponse>?
    get() = commentItems

  override fun describeContents(): Int = 0

  /**
   * The derived fields are not parcelled; the constructor computes them again when CREATOR
   * rebuilds the object.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    // The date is encoded by DateParceler, so CREATOR must decode it with readDate at the same
    // position.
    DateParceler.instance.writeDate(publishedAt, parcel, flags)
    parcel.writeString(title)
    images.writeToParcel(parcel, 0)
    parcel.writeString(url)
    val `$tags` = tags
    // Uses the same flag, size and items layout as Images.content: null writes 0, and an empty
    // list writes 1 then 0.
    if (`$tags` != null) {
      parcel.writeInt(1)
      val `$tags_size` = `$tags`.size
      parcel.writeInt(`$tags_size`)
      for (i_tags in `$tags`) {
        i_tags.writeToParcel(parcel, 0)
      }
    } else {
      parcel.writeInt(0)
    }
    comments.writeToParcel(parcel, 0)
    val `$partners` = partners
    if (`$partners` != null) {
      parcel.writeInt(1)
      val `$partners_size` = `$partners`.size
      parcel.writeInt(`$partners_size`)
      for (i_partners in `$partners`) {
        i_partners.writeToParcel(parcel, 0)
      }
    } else {
      parcel.writeInt(0)
    }
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<ImagesItem> = object : Parcelable.Creator<ImagesItem> {
      override fun createFromParcel(source: Parcel): ImagesItem {
        val id = source.readInt()
        val publishedAt = DateParceler.instance.readDate(source)
        // The !! throws if the parcel holds a null string here, because title is non-null in the
        // class.
        val title = source.readString()!!
        val images = Images.CREATOR.createFromParcel(source)
        val url = source.readString()
        val tags = if (source.readInt() != 0) {
          val tags_size = source.readInt()
          buildList<Tag>(tags_size) {
            repeat(tags_size) {
              add(Tag.CREATOR.createFromParcel(source))
            }
          }
        } else {
          null
        }
        val comments = FeaturedComments.CREATOR.createFromParcel(source)
        val partners = if (source.readInt() != 0) {
          val partners_size = source.readInt()
          buildList<Partner>(partners_size) {
            repeat(partners_size) {
              add(Partner.CREATOR.createFromParcel(source))
            }
          }
        } else {
          null
        }
        return ImagesItem(id, publishedAt, title, images, url, tags, comments, partners)
      }

      override fun newArray(size: Int): Array<ImagesItem?> = arrayOfNulls(size)
    }
  }
}
