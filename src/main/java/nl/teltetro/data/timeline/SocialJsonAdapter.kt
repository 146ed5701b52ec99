/*
 * Reads and writes the Social object nested inside a SocialItem as JSON, using the same
 * options-index pattern as the SocialItem adapter. Only type is required, and url, caption,
 * mediaHeight and mediaWidth stay null when they are absent or null. toJson calls name for all
 * five fields in a fixed order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SocialJsonAdapter(moshi: Moshi) : JsonAdapter<Social>() {

    private val options = JsonReader.Options.of("type", "url", "caption", "mediaHeight", "mediaWidth")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf<Annotation>(), "type")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf<Annotation>(), "url")
    /**
     * This adapter is looked up for the boxed Integer type to match the Int? fields, and it is
     * shared by both mediaHeight and mediaWidth.
     */
    private val mediaHeightAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, setOf<Annotation>(), "mediaHeight")

    override fun fromJson(reader: JsonReader): Social {
        var type: String? = null
        var url: String? = null
        var caption: String? = null
        var mediaHeight: Int? = null
        var mediaWidth: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An index of -1 marks an unrecognised name, and skipping both the name and the value
            // keeps the reader positioned on the next pair.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> url = nullableStringAdapter.fromJson(reader)
                2 -> caption = nullableStringAdapter.fromJson(reader)
                3 -> mediaHeight = mediaHeightAdapter.fromJson(reader)
                4 -> mediaWidth = mediaHeightAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // Only type throws here when absent, and a missing optional field simply stays null. For
        // example, {"type":"photo"} yields a Social with four null fields.
        return Social(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            url = url,
            caption = caption,
            mediaHeight = mediaHeight,
            mediaWidth = mediaWidth
        )
    }

    /**
     * A null Social throws here rather than being written as JSON null, so callers needing null
     * output must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Social?) {
        // Guard against null
        val value = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()

        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)

        writer.name("caption")
        nullableStringAdapter.toJson(writer, value.caption)

        writer.name("mediaHeight")
        mediaHeightAdapter.toJson(writer, value.mediaHeight)

        writer.name("mediaWidth")
        mediaHeightAdapter.toJson(writer, value.mediaWidth)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Social)"
    }
}
