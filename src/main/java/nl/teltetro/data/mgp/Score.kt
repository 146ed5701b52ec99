/*
 * Holds two required double values read from the JSON keys real and percentage.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Score(
  @Json(name = "real")
  val real: Double,
  @Json(name = "percentage")
  val percentage: Double
)
