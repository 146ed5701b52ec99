/*
 * Converts Streams objects to and from JSON objects with five string keys: url, width, height,
 * bitRate and orientation. fromJson walks the object once. It matches each key against the options
 * table and reads the value through one shared string adapter into a local slot. It builds Streams
 * only after the object closes, so every key must appear and none may be null. toJson writes the
 * same five keys in a fixed order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StreamsJsonAdapter(moshi: Moshi) : JsonAdapter<Streams>() {
    /**
     * The index of each name here is what selectName returns, and it must match the numbered
     * branches in fromJson; reordering the names without renumbering the branches would store
     * values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "width", "height",
        "bitRate", "orientation")

    /**
     * One string adapter serves all five fields, since each is declared as String, including
     * width, height and bitRate.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "url")

    override fun fromJson(reader: JsonReader): Streams {

        var url: String? = null
        var width: String? = null
        var height: String? = null
        var bitRate: String? = null
        var orientation: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence in the object
            // wins.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while a key that never appears fails
                // only after the whole object has been read.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                    reader)
                1 -> width = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                    "width", reader)
                2 -> height = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                    "height", reader)
                3 -> bitRate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bitRate",
                    "bitRate", reader)
                4 -> orientation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "orientation", "orientation", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue must follow skipName so the reader moves past the whole unknown
                    // value, nested objects included, before the next hasNext check.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in declaration order, so with both url and width absent the
        // error reports url.
        return Streams(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height", reader),
            bitRate = bitRate ?: throw Util.missingProperty("bitRate", "bitRate", reader),
            orientation = orientation ?: throw Util.missingProperty("orientation", "orientation", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Streams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("width")
        stringAdapter.toJson(writer, value_.width)
        writer.name("height")
        stringAdapter.toJson(writer, value_.height)
        writer.name("bitRate")
        stringAdapter.toJson(writer, value_.bitRate)
        writer.name("orientation")
        stringAdapter.toJson(writer, value_.orientation)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Streams)"
    }
}
