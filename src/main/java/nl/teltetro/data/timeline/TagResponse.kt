/*
 * Wraps an optional tags list; an absent tags key leaves it null.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TagResponse (
        @Json(name = "tags") val tags : List<Tag>?
)
