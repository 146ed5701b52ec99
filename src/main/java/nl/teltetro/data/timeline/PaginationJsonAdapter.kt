/*
 * Reads and writes Pagination as a JSON object with optional next and previous string keys. One
 * String adapter serves both keys, and any other key is skipped.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaginationJsonAdapter(moshi: Moshi) : JsonAdapter<Pagination>() {
    private val options: JsonReader.Options = JsonReader.Options.of("next", "previous")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "next")

    /**
     * A missing key and an explicit null both leave the link null, so {} parses to
     * Pagination(null, null). A repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): Pagination {
        reader.beginObject()
        var next: String? = null
        var previous: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> next = stringAdapter.fromJson(reader)
                1 -> previous = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return Pagination(
                next = next,
                previous = previous
        )
    }

    /**
     * Both keys are always written, next first and then previous. A null Pagination throws rather
     * than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Pagination?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next")
        stringAdapter.toJson(writer, value.next)
        writer.name("previous")
        stringAdapter.toJson(writer, value.previous)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Pagination)"
    }
}
