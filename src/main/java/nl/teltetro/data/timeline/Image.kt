/*
 * Holds one image's id, source and optional caption as decoded from JSON, and lets it travel in an
 * Android Parcel. The two URL properties are not stored or parcelled; each read passes src to
 * ImageUrls again.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import app.di.ImageUrls
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Image(
  @param:Json(name = "id") public val id: Int,
  @param:Json(name = "src") public val src: String,
  @param:Json(name = "caption") public val caption: String?
) : Parcelable {
  public val formattedSrc: String?
    get() = ImageUrls.instance.imageUrl800(src)
  public val altSrc: String?
    get() = ImageUrls.instance.imageUrl480(src)

  override fun describeContents(): Int = 0

  /**
   * The fields are written in this order, and createFromParcel must read them back in exactly the
   * same order.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(src)
    parcel.writeString(caption)
  }

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
      override fun createFromParcel(source: Parcel): Image {
        val id = source.readInt()
        // The !! throws if the parcel holds a null string at this position, because src is
        // non-null in the class.
        val src = source.readString()!!
        val caption = source.readString()
        return Image(id, src, caption)
      }

      override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
    }
  }
}
