/*
 * Reads and writes SearchSuggestionsResponse as a JSON object whose only known key is
 * "search_suggestions". That value is handled by a list adapter that Moshi builds for
 * List<SearchSuggestion>, so each element is parsed by the element type's adapter. Other names are
 * skipped along with their values.
 */
package nl.teltetro.data.timeline.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SearchSuggestionsResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<SearchSuggestionsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("search_suggestions")

    /**
     * The element type comes from the parameterized List<SearchSuggestion> type. The last argument
     * is the Kotlin property name, used in error messages.
     */
    private val listAdapter: JsonAdapter<List<SearchSuggestion>> = moshi.adapter(Types.newParameterizedType(List::class.java, SearchSuggestion::class.java), emptySet(),
        "suggestions")

    override fun fromJson(reader: JsonReader): SearchSuggestionsResponse {
        var suggestions: List<SearchSuggestion>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null list throws, and errors name both the property "suggestions" and the JSON
                // key. An empty array gives an empty list. With duplicate keys, the last one wins.
                0 -> suggestions = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("suggestions",
                        "search_suggestions", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, construction throws a missing-property error.
        @Suppress("UNCHECKED_CAST")
        return SearchSuggestionsResponse(
                suggestions = suggestions ?: throw Util.missingProperty("suggestions",
                        "search_suggestions", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SearchSuggestionsResponse?) {
        // Writing a null response throws unless the adapter is wrapped with .nullSafe().
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("search_suggestions")
        // Each list element is written by the element adapter, in list order.
        listAdapter.toJson(writer, value_.suggestions)
        writer.endObject()
    }

    /**
     * 47 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("SearchSuggestionsResponse").append(')')
    }
}
