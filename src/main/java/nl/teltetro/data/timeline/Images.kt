/*
 * Groups the optional header, cover and timeline image sources with an optional list of content
 * images, decoded from JSON and passed as an Android Parcel. The formatted properties are worked
 * out on every read by passing the raw source, which may be null, to ImageUrls. CREATOR reads back
 * field by field the layout that writeToParcel writes, so the two must change together.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import app.di.ImageUrls
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Images(
  @param:Json(name = "header") public val header: String?,
  @param:Json(name = "cover") public val cover: String?,
  @param:Json(name = "timeline") public val timeline: String?,
  @param:Json(name = "content") public val content: List<Image>?
) : Parcelable {
  public val formattedCover: String?
    get() = ImageUrls.instance.imageUrl800(cover)

  public val formattedHeader: String?
    get() = ImageUrls.instance.imageUrl800(header)

  public val formattedTimeline: String?
    get() = ImageUrls.instance.imageUrl800(timeline)

  public val timelineAlt: String?
    get() = ImageUrls.instance.imageUrl480(timeline)

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(header)
    parcel.writeString(cover)
    parcel.writeString(timeline)
    // The list is written as a presence flag (1 or 0), then its size, then each Image in order; an
    // empty list writes 1 then 0 and comes back empty, not null.
    val `$content` = content
    if (`$content` != null) {
      parcel.writeInt(1)
      val `$content_size` = `$content`.size
      parcel.writeInt(`$content_size`)
      for (i_content in `$content`) {
        // Each Image is written inline with no flag of its own, so the reader must decode elements
        // with Image.CREATOR.
        i_content.writeToParcel(parcel, 0)
      }
    } else {
      parcel.writeInt(0)
    }
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<Images> = object : Parcelable.Creator<Images> {
      override fun createFromParcel(source: Parcel): Images {
        val header = source.readString()
        val cover = source.readString()
        val timeline = source.readString()
        // A zero flag means the list was null; any other value is followed by the element count.
        val content = if (source.readInt() != 0) {
          val content_size = source.readInt()
          buildList<Image>(content_size) {
            repeat(content_size) {
              add(Image.CREATOR.createFromParcel(source))
            }
          }
        } else {
          null
        }
        return Images(header, cover, timeline, content)
      }

      override fun newArray(size: Int): Array<Images?> = arrayOfNulls(size)
    }
  }
}
