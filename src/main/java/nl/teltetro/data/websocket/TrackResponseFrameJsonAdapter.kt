/*
 * Reads and writes TrackResponseFrame as a JSON object with the keys station, entity, action, data
 * and ids. One String adapter serves all three text fields, while data goes through a
 * TrackResponse adapter and ids through a List<Int> adapter. fromJson collects the values in any
 * key order and requires the first four. It sets ids on the built frame afterwards, because ids is
 * not a constructor parameter. toJson writes all five keys in the same fixed order.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.track.TrackResponse

class TrackResponseFrameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackResponseFrame>() {
    /**
     * Indexes 0 to 4 follow this key order; the JSON key entity fills channel and data fills
     * track.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "station", "entity", "action", "data", "ids"
    )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "station")
    private val trackAdapter: JsonAdapter<TrackResponse> =
        moshi.adapter(TrackResponse::class.java, emptySet(), "track")
    private val idsAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "ids")

    override fun toString(): String = "GeneratedJsonAdapter(TrackResponseFrame)"

    override fun fromJson(reader: JsonReader): TrackResponseFrame {
        var station: String? = null
        var channel: String? = null
        var action: String? = null
        var track: TrackResponse? = null
        var ids: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and a JSON null for any known key
            // throws unexpectedNull at once.
            when (reader.selectName(options)) {
                0 -> station = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("station", "station", reader)
                1 -> channel = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("channel", "entity", reader)
                2 -> action = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("action", "action", reader)
                3 -> track = trackAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("track", "data", reader)
                4 -> ids = idsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ids", "ids", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws missingProperty naming both the property and the JSON key, for
        // example channel and entity. When ids was absent, the frame keeps the ids it was
        // constructed with instead of being set to null.
        return TrackResponseFrame(
            station = station ?: throw Util.missingProperty("station", "station", reader),
            channel = channel ?: throw Util.missingProperty("channel", "entity", reader),
            action = action ?: throw Util.missingProperty("action", "action", reader),
            track = track ?: throw Util.missingProperty("track", "data", reader),
        ).also { it.ids = ids ?: it.ids }
    }

    override fun toJson(writer: JsonWriter, value: TrackResponseFrame?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        stringAdapter.toJson(writer, value.station)
        writer.name("entity")
        stringAdapter.toJson(writer, value.channel)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("data")
        trackAdapter.toJson(writer, value.track)
        writer.name("ids")
        idsAdapter.toJson(writer, value.ids)
        writer.endObject()
    }
}
