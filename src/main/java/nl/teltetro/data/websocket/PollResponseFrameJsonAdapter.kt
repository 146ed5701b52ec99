/*
 * Converts poll frames between JSON objects and PollResponseFrame with Moshi. fromJson reads keys
 * in any order through a fixed option table and hands each value to a per-type adapter. It then
 * builds the frame, requiring six properties, while ids stays optional. toJson writes all seven
 * keys in a fixed order, with the poll under the key "data".
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.poll.PollItemResponse

class PollResponseFrameJsonAdapter(moshi: Moshi) : JsonAdapter<PollResponseFrame>() {
    /**
     * The position of each name here drives the when branches in fromJson: index 3 is "data",
     * which fills poll, and index 6 is "ids", so reordering this list without the branches would
     * put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("station", "entity", "action", "data", "timestamp", "backlog", "ids")

    private val stationAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "station")
    private val pollAdapter: JsonAdapter<PollItemResponse> = moshi.adapter(PollItemResponse::class.java, emptySet(), "poll")
    private val timestampAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timestamp")
    private val backlogAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "backlog")
    /**
     * The list element uses the boxed Integer type because a Java generic type argument cannot be
     * the primitive int.
     */
    private val idsAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "ids")

    override fun fromJson(reader: JsonReader): PollResponseFrame {
        var station: String? = null
        var entity: String? = null
        var action: String? = null
        var poll: PollItemResponse? = null
        var timestamp: Long? = null
        var backlog: Int? = null
        var ids: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any key not listed; a key
            // that appears twice simply overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key must be consumed as both name and value, otherwise the next
                    // selectName call would land on the stray value.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here at once with a JsonDataException, whereas an
                // absent key is only caught after the loop.
                0 -> station = stationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "station",
                    "station",
                    reader
                )
                1 -> entity = stationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "entity",
                    "entity",
                    reader
                )
                2 -> action = stationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "action",
                    "action",
                    reader
                )
                // The error names both the Kotlin property poll and the JSON key data, since the
                // two differ.
                3 -> poll = pollAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "poll",
                    "data",
                    reader
                )
                4 -> timestamp = timestampAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "timestamp", "timestamp", reader
                )
                5 -> backlog = backlogAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "backlog", "backlog", reader
                )
                6 -> ids = idsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "ids", "ids", reader
                )
            }
        }
        reader.endObject()

        // Any required value still null here means its key never appeared, and missingProperty
        // reports it; for example, an object lacking "backlog" fails even when the other five keys
        // are present.
        return PollResponseFrame(
            station ?: throw Util.missingProperty("station", "station", reader),
            entity ?: throw Util.missingProperty("entity", "entity", reader),
            action ?: throw Util.missingProperty("action", "action", reader),
            poll ?: throw Util.missingProperty("poll", "data", reader),
            timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            backlog ?: throw Util.missingProperty("backlog", "backlog", reader)
        ).also {
            // ids is not a constructor argument, so it is assigned afterwards; when the key is
            // absent the frame keeps whatever ids it was created with.
            it.ids = ids ?: it.ids
        }
    }

    override fun toJson(writer: JsonWriter, value: PollResponseFrame?) {
        if (value == null) {
            // Writing a null frame is refused here rather than emitting JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        stationAdapter.toJson(writer, value.station)
        writer.name("entity")
        stationAdapter.toJson(writer, value.entity)
        writer.name("action")
        stationAdapter.toJson(writer, value.action)
        writer.name("data")
        pollAdapter.toJson(writer, value.poll)
        writer.name("timestamp")
        timestampAdapter.toJson(writer, value.timestamp)
        writer.name("backlog")
        backlogAdapter.toJson(writer, value.backlog)
        writer.name("ids")
        // ids is always written, so reading and then writing a frame emits the key even when the
        // input had none.
        idsAdapter.toJson(writer, value.ids)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 39 is the exact length: a 21-character prefix, the 17-character class name and
        // the closing parenthesis.
        return buildString(39) {
            append("GeneratedJsonAdapter(")
            append("PollResponseFrame")
            append(')')
        }
    }
}
