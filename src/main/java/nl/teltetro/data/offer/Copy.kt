/*
 * Holds default and success Texts, both required and non-null once parsed.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Copy(
  @Json(name = "default")
  val default: Texts,
  @Json(name = "success")
  val success: Texts
)
