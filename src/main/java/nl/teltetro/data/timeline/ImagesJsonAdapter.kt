/*
 * Converts Images to and from a JSON object with four keys, all optional. Three string keys share
 * one String adapter, and content uses a list-of-Image adapter. Reading gathers the recognised
 * keys into locals and builds Images after the object closes. Writing always emits the four keys
 * in a fixed order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ImagesJsonAdapter(moshi: Moshi) : JsonAdapter<Images>() {
    /**
     * The indices 0 to 3 that selectName returns follow this order and must match the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("header", "cover", "timeline", "content")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "header")
    private val contentAdapter: JsonAdapter<List<Image>> = moshi.adapter(Types.newParameterizedType(List::class.java, Image::class.java), emptySet(), "content")

    /**
     * No key is required, so an empty object {} gives Images with all four properties null.
     * Unknown keys are skipped, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): Images {
        reader.beginObject()
        var header: String? = null
        var cover: String? = null
        var timeline: String? = null
        var content: List<Image>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> header = stringAdapter.fromJson(reader)
                1 -> cover = stringAdapter.fromJson(reader)
                2 -> timeline = stringAdapter.fromJson(reader)
                3 -> content = contentAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return Images(
                header = header,
                cover = cover,
                timeline = timeline,
                content = content
        )
    }

    /**
     * A null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Images?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        stringAdapter.toJson(writer, value.header)
        writer.name("cover")
        stringAdapter.toJson(writer, value.cover)
        writer.name("timeline")
        stringAdapter.toJson(writer, value.timeline)
        writer.name("content")
        contentAdapter.toJson(writer, value.content)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Images)"
    }
}
