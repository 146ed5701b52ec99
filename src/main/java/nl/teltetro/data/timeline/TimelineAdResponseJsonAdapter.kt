/*
 * Converts TimelineAdResponse to and from a JSON object with the keys url, starting_pos and step,
 * all three required and non-null. fromJson reads each known key into a nullable local, skips the
 * rest and builds the object after endObject. toJson writes the keys in the same order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TimelineAdResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TimelineAdResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url", "starting_pos", "step")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "url")

    /**
     * This single int adapter reads both starting_pos and step.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "startingPosition")

    override fun fromJson(reader: JsonReader): TimelineAdResponse {
        var url: String? = null
        var startingPosition: Int? = null
        var step: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                    reader)
                // Errors name the Kotlin property first and the JSON key second, so a null
                // starting_pos is reported under both startingPosition and starting_pos.
                1 -> startingPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "startingPosition", "starting_pos", reader)
                2 -> step = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("step", "step",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"url":"u","step":2} the loop ends with startingPosition null, so construction
        // throws a missing-property error for starting_pos before step is checked.
        return TimelineAdResponse(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            startingPosition = startingPosition ?: throw Util.missingProperty("startingPosition",
                "starting_pos", reader),
            step = step ?: throw Util.missingProperty("step", "step", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TimelineAdResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        // The written key is starting_pos rather than the property name, so output read back by
        // fromJson fills the same field.
        writer.name("starting_pos")
        intAdapter.toJson(writer, value_.startingPosition)
        writer.name("step")
        intAdapter.toJson(writer, value_.step)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TimelineAdResponse)"
    }
}
