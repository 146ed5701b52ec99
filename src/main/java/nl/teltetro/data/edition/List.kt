/*
 * Moshi model of the list an edition belongs to. Inside this package its name shadows Kotlin's
 * List. Every field is required except image and badge.
 */
package nl.teltetro.data.edition

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class List(
    @Json(name = "id")
    val id: Long,
    @Json(name = "name")
    val name: String,
    @Json(name = "recurrency")
    val recurrency: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "image")
    val image: String?,
    @Json(name = "badge")
    val badge: String?,
)
