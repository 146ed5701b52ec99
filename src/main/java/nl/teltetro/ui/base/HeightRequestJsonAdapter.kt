/*
 * Moshi adapter that turns a JSON object with keys height and animated into a HeightRequest and
 * back. fromJson matches each name against the options table by index and decodes its value with
 * the Int or Boolean adapter taken from the Moshi instance at construction. toJson writes both
 * fields in a fixed order.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HeightRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<HeightRequest>() {
    /**
     * The index order here drives the when branches in fromJson: 0 is height, 1 is animated, and
     * -1 is any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("height", "animated")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(),
        "height"
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(),
        "animated"
    )

    override fun fromJson(reader: JsonReader): HeightRequest {
        var height: Int? = null
        var animated: Boolean? = null
        reader.beginObject()

        while (reader.hasNext()) {
            val value: Boolean?
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                // A JSON null for a known key throws at once. A repeated key overwrites the
                // earlier value.
                0 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("height", "height", reader)
                }
                1 -> {
                    value = booleanAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("animated", "animated", reader)
                    animated = value
                }
            }
        }
        reader.endObject()

        // A key that never appeared is still null and throws here, so {"height": 10} alone fails
        // on animated.
        return HeightRequest(height ?: throw Util.missingProperty("height", "height", reader),
                animated ?: throw Util.missingProperty("animated", "animated", reader))
    }

    override fun toJson(writer: JsonWriter, value: HeightRequest?) {
        if (value == null) {
            // Nulls are rejected rather than written; callers that need JSON null wrap this
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("animated")
        booleanAdapter.toJson(writer, value.animated)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("HeightRequest").append(')')
    }
}
