/*
 * Reads and writes TrackEventRequest as a JSON object. fromJson matches each key against a fixed
 * option list, passes values to adapters obtained from Moshi at construction, and builds the
 * object only after the whole object is read. toJson writes both fields in a fixed order.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TrackEventRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackEventRequest>() {
    /**
     * The order here sets the indices that selectName returns: 0 is eventName and 1 is params.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("eventName", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "eventName"
    )

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Any::class.java
        ),
        emptySet(), "params"
    )

    /**
     * If a key repeats, the later value wins. A JSON null for either field throws unexpectedNull
     * at once. A missing key throws missingProperty only after endObject. For example,
     * {"eventName":"x"} fails on params.
     */
    override fun fromJson(reader: JsonReader): TrackEventRequest {
        var eventName: String? = null
        var params: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> eventName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "eventName",
                        "eventName", reader
                    )
                1 -> params = mapOfStringAnyAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "params",
                        "params", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TrackEventRequest(
            eventName = eventName ?: throw Util.missingProperty("eventName", "eventName", reader),
            params = params ?: throw Util.missingProperty("params", "params", reader)
        )
    }

    /**
     * A null value throws, so nullable fields need the nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: TrackEventRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("eventName")
        stringAdapter.toJson(writer, value_.eventName)
        writer.name("params")
        mapOfStringAnyAdapter.toJson(writer, value_.params)
        writer.endObject()
    }

    /**
     * The text names the adapter and its type, for debugging.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("TrackEventRequest")
        append(')')
    }
}
