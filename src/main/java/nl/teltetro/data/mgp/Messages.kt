/*
 * Holds three required text strings read from the JSON keys teaser, mgp_finished and button.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Messages(
  @Json(name = "teaser")
  val teaser: String,
  @Json(name = "mgp_finished")
  val mgpFinished: String,
  @Json(name = "button")
  val button: String
)
