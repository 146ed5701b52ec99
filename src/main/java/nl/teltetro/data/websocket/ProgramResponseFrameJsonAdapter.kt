/*
 * Converts program frames between JSON and ProgramResponseFrame with Moshi, following the same
 * pattern as the poll adapter but with four required fields. fromJson matches keys against a
 * five-entry option table and lets per-type adapters read each value. It fails on explicit nulls
 * or missing keys, while ids is optional and applied after construction. toJson writes the five
 * keys in a fixed order, placing program under "data".
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.broadcast.ProgramResponse

class ProgramResponseFrameJsonAdapter(moshi: Moshi) : JsonAdapter<ProgramResponseFrame>() {
    /**
     * Indices 0 to 4 map to the when branches below, and "data" at index 3 fills program, so the
     * order here and the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("station", "entity", "action", "data", "ids")

    private val stationAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "station")
    private val programAdapter: JsonAdapter<ProgramResponse> =
        moshi.adapter(ProgramResponse::class.java, emptySet(), "program")
    /**
     * The element type is boxed Integer, which is how List<Int> appears through Java generics.
     */
    private val idsAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "ids")

    override fun fromJson(reader: JsonReader): ProgramResponseFrame {
        var station: String? = null
        var entity: String? = null
        var action: String? = null
        var program: ProgramResponse? = null
        var ids: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys yield -1 and are skipped name and value together; a key seen twice
            // keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> station = stationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "station", "station", reader
                )
                1 -> entity = stationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "entity", "entity", reader
                )
                2 -> action = stationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "action", "action", reader
                )
                // The error reports property program against JSON key data, because the two names
                // differ.
                3 -> program = programAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "program", "data", reader
                )
                4 -> ids = idsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "ids", "ids", reader
                )
            }
        }
        reader.endObject()

        // A null left here means the key was absent; for example, a frame without "action" throws
        // even when "data" is present.
        return ProgramResponseFrame(
            station ?: throw Util.missingProperty("station", "station", reader),
            entity ?: throw Util.missingProperty("entity", "entity", reader),
            action ?: throw Util.missingProperty("action", "action", reader),
            program ?: throw Util.missingProperty("program", "data", reader),
        ).also {
            // When "ids" is absent the frame keeps the ids value it was constructed with.
            it.ids = ids ?: it.ids
        }
    }

    override fun toJson(writer: JsonWriter, value: ProgramResponseFrame?) {
        if (value == null) {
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
        programAdapter.toJson(writer, value.program)
        writer.name("ids")
        // ids is written unconditionally after the four constructor fields.
        idsAdapter.toJson(writer, value.ids)
        writer.endObject()
    }

    override fun toString(): String {
        // 42 is 21 characters of prefix plus the 20-character name plus the closing parenthesis.
        return buildString(42) {
            append("GeneratedJsonAdapter(")
            append("ProgramResponseFrame")
            append(')')
        }
    }
}
