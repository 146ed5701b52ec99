/*
 * Reads and writes SearchSuggestion as a JSON object with a single "text" string. Parsing loops
 * over the object's names, matches them against a prebuilt options table, and skips any other name
 * together with its value.
 */
package nl.teltetro.data.timeline.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SearchSuggestionJsonAdapter(moshi: Moshi) : JsonAdapter<SearchSuggestion>() {
    /**
     * Index 0 of this table is "text", and selectName returns that index or -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text")

    private val textAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "text")

    override fun fromJson(reader: JsonReader): SearchSuggestion {
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here. With duplicate "text" keys, the last value
                // wins.
                0 -> text = textAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                        "text", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the loop never saw "text", for example on {}, construction throws a missing-property
        // error.
        @Suppress("UNCHECKED_CAST")
        return SearchSuggestion(
                text = text ?: throw Util.missingProperty("text", "text", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SearchSuggestion?) {
        // A null value is rejected; .nullSafe() must wrap the adapter to write nulls.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("text")
        textAdapter.toJson(writer, value_.text)
        writer.endObject()
    }

    /**
     * The buffer is presized to the 38-character result.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SearchSuggestion").append(')')
    }
}
