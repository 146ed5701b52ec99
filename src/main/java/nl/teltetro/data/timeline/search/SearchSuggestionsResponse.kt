/*
 * Models the suggestions response as a list of SearchSuggestion under the "search_suggestions"
 * key.
 */
package nl.teltetro.data.timeline.search

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchSuggestionsResponse(
    @param:Json(name = "search_suggestions") val suggestions: List<SearchSuggestion>
)
