/*
 * Converts a ChannelResponse to and from a JSON object with the keys type, published_start,
 * published_stop, color and data. fromJson reads the object once and keeps each value in a local
 * variable. It builds the ChannelResponse only after the closing brace, so every key must have
 * appeared by then. Color and data are handled by the Color and ChannelData adapters taken from
 * the same Moshi instance. toJson writes the five keys back in that fixed order.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChannelResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ChannelResponse>() {
    /**
     * Each name's position in this list is the branch number used in fromJson, so reordering the
     * list means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "type",
            "published_start",
            "published_stop",
            "color",
            "data"
        )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
    "type")
    /**
     * One Long adapter serves both published_start and published_stop; the last argument only
     * names the property in lookup error messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "publishedStart")
    private val colorAdapter: JsonAdapter<Color> = moshi.adapter(Color::class.java, emptySet(),
        "color")
    private val channelDataAdapter: JsonAdapter<ChannelData> = moshi.adapter(ChannelData::class.java,
        emptySet(), "data")

    override fun fromJson(reader: JsonReader): ChannelResponse {
        var type: String? = null
        var publishedStart: Long? = null
        var publishedStop: Long? = null
        var color: Color? = null
        var data_: ChannelData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and is skipped with its value; a repeated key overwrites the
            // earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> publishedStart = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("publishedStart", "published_start", reader)
                2 -> publishedStop = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("publishedStop", "published_stop", reader)
                3 -> color = colorAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("color", "color", reader)
                4 -> data_ = channelDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and raises a missing-property
        // JsonDataException here, while an explicit JSON null has already failed inside the loop.
        return ChannelResponse(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            publishedStart = publishedStart ?: throw Util.missingProperty("publishedStart",
                "published_start", reader),
            publishedStop = publishedStop ?: throw Util.missingProperty("publishedStop",
                "published_stop", reader),
            color = color ?: throw Util.missingProperty("color", "color", reader),
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ChannelResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("published_start")
        longAdapter.toJson(writer, value_.publishedStart)
        writer.name("published_stop")
        longAdapter.toJson(writer, value_.publishedStop)
        writer.name("color")
        colorAdapter.toJson(writer, value_.color)
        writer.name("data")
        channelDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }

    /**
     * The capacity 37 is the exact length: 21 characters of prefix, 15 for ChannelResponse and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ChannelResponse").append(')')
    }
}
