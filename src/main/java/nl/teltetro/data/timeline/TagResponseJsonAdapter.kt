/*
 * Converts TagResponse to and from a JSON object whose only read key is tags. That key is decoded
 * as a list of Tag through an adapter built for the parameterized List<Tag> type. Unlike the other
 * adapters here, it throws nothing for an absent key: tags then stays null.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class TagResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TagResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tags")

    /**
     * Types.newParameterizedType keeps the element type Tag, so each list item is parsed as a Tag
     * object rather than as a raw map.
     */
    private val listOfTagAdapter: JsonAdapter<List<Tag>> = moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(), "tags")

    override fun fromJson(reader: JsonReader): TagResponse {
        var tags: List<Tag>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> tags = listOfTagAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TagResponse(
            tags = tags
        )
    }

    override fun toJson(writer: JsonWriter, value_: TagResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        listOfTagAdapter.toJson(writer, value_.tags)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TagResponse)"
    }
}
