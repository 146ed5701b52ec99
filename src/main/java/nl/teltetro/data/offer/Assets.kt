/*
 * Wraps an optional timeline Asset under the JSON key timeline.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Assets(
  @Json(name = "timeline")
  val timeline: Asset?
)
