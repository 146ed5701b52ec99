/*
 * Decodes a program's title and its header image list, and derives a single image URL from the
 * first header that has an app player image.
 */
package nl.teltetro.data.broadcast

import app.di.ImageUrls
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProgramResponse(
  @Json(name = "title") val title: String,
  @Json(name = "header_images") val headerImages: List<HeaderImages>,
) {

  /**
   * This value is computed on every access. It takes the first HeaderImages whose appPlayerHeader
   * is non-null and passes that value to ImageUrls.imageUrl2400, or passes null when no such
   * header exists or the list is empty.
   */
  val firstImageUrl: String?
    get() {
      val image2400 = headerImages
        .firstOrNull { it.appPlayerHeader != null }
        ?.appPlayerHeader

      return ImageUrls.imageUrl2400(image2400)
    }

}
