/*
 * Models one search suggestion parsed from JSON, carrying only its text.
 */
package nl.teltetro.data.timeline.search

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchSuggestion(
    @param:Json(name = "text") val text: String
)
