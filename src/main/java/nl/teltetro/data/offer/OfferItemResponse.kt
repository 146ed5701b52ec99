/*
 * Top-level JSON model of one offer item, with nested copy and assets, three HexColor-qualified
 * colour ints and plain scalar fields.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.helper.moshi.HexColor

/**
 * apiCallback is the only non-nullable property, so parsing fails without it, while any other key
 * may be absent and becomes null.
 */
@JsonClass(generateAdapter = true)
data class OfferItemResponse(
  @Json(name = "id")
  val id: Long?,
  @Json(name = "copy")
  val copy: Copy?,
  @Json(name = "state")
  val state: String?,
  @Json(name = "apiCallback")
  val apiCallback: String,
  @Json(name = "backgroundColor")
  @HexColor
  val backgroundColor: Int?,
  @Json(name = "buttonColor")
  @HexColor
  val buttonColor: Int?,
  @Json(name = "textColor")
  @HexColor
  val textColor: Int?,
  @Json(name = "duration")
  val duration: Int?,
  @Json(name = "assets")
  val assets: Assets?,
  @Json(name = "badge")
  val badge: String?,
  @Json(name = "actionLink")
  val actionLink: String?
)
