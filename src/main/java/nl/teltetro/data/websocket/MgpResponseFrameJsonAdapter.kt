/*
 * Converts one frame between JSON and MgpResponseFrame using Moshi's streaming reader and writer.
 * The constructor builds one child adapter per value type from the given Moshi, and each call
 * reuses them. fromJson reads the object's keys once in whatever order they arrive, stores each
 * known value in a local nullable slot, and only after the closing brace builds the frame, failing
 * if a required key was absent. The optional ids list is set on the finished frame afterwards,
 * while toJson writes all seven keys in one fixed order.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.mgp.MgpItemResponse

/**
 * Reads and writes [MgpResponseFrame]; the mgp item is stored under the `data` key.
 */
class MgpResponseFrameJsonAdapter(moshi: Moshi): JsonAdapter<MgpResponseFrame>() {
    /**
     * Key order here fixes the index selectName returns, from station at 0 to ids at 6, so
     * reordering or inserting a key means renumbering the when branches in fromJson.
     */
    private val options = JsonReader.Options.of("station", "entity", "action", "data", "timestamp", "backlog", "ids")

    /**
     * The third argument only labels errors raised while obtaining the adapter; this one string
     * adapter also decodes entity and action.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "station")
    private val mgpAdapter: JsonAdapter<MgpItemResponse> = moshi.adapter(MgpItemResponse::class.java, emptySet(), "mgp")
    private val timestampAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timestamp")
    private val backlogAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "backlog")
    /**
     * javaObjectType gives java.lang.Integer, the element type a generic List needs, so a JSON
     * array such as [3, 7] decodes to listOf(3, 7).
     */
    private val idsAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "ids"
    )

    override fun fromJson(reader: JsonReader): MgpResponseFrame {
        // Each slot stays null until its key is seen, and a repeated key overwrites the earlier
        // value, so the last occurrence wins.
        var stationValue: String? = null
        var entityValue: String? = null
        var actionValue: String? = null
        var mgpValue: MgpItemResponse? = null
        var timestampValue: Long? = null
        var backlogValue: Int? = null
        var idsValue: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so a
                    // key such as "extra": {"a": [1]} leaves the reader at the next name.
                    reader.skipValue()
                }
                0 -> {
                    val result = stringAdapter.fromJson(reader)
                    if (result != null) {
                        stationValue = result
                    } else {
                        // An explicit JSON null for a known key fails here at once, before later
                        // keys are read, whereas an absent key is only noticed after endObject.
                        throw Util.unexpectedNull(
                            "station", "station", reader)
                    }
                }
                1 -> {
                    val result = stringAdapter.fromJson(reader)
                    if (result != null) {
                        entityValue = result
                    } else {
                        throw Util.unexpectedNull("entity", "entity", reader)
                    }
                }
                2 -> {
                    val result = stringAdapter.fromJson(reader)
                    if (result != null) {
                        actionValue = result
                    } else {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                }
                3 -> {
                    val result = mgpAdapter.fromJson(reader)
                    if (result != null) {
                        mgpValue = result
                    } else {
                        // The property is mgp but the JSON key is data, so the error names both.
                        throw Util.unexpectedNull("mgp", "data", reader)
                    }
                }
                4 -> {
                    val result = timestampAdapter.fromJson(reader)
                    if (result != null) {
                        timestampValue = result
                    } else {
                        throw Util.unexpectedNull("timestamp",
                            "timestamp", reader)
                    }
                }
                5 -> {
                    val result = backlogAdapter.fromJson(reader)
                    if (result != null) {
                        backlogValue = result
                    } else {
                        throw Util.unexpectedNull("backlog",
                            "backlog", reader)
                    }
                }
                6 -> {
                    val result = idsAdapter.fromJson(reader)
                    if (result != null) {
                        idsValue = result
                    } else {
                        throw Util.unexpectedNull("ids", "ids", reader)
                    }
                }
            }
        }
        // Consumes the closing brace; the required-key checks below run only after the entire
        // object has been read.
        reader.endObject()
        return MgpResponseFrame(
            station = stationValue ?: throw Util.missingProperty(
                "station", "station", reader),
            entity = entityValue ?: throw Util.missingProperty("entity", "entity", reader),
            action = actionValue ?: throw Util.missingProperty("action", "action", reader),
            mgp = mgpValue ?: throw Util.missingProperty("mgp", "data", reader),
            timestamp = timestampValue ?: throw Util.missingProperty(
                "timestamp", "timestamp", reader),
            backlog = backlogValue ?: throw Util.missingProperty("backlog",
                "backlog", reader)
        ).apply {
            // ids is not a constructor parameter, so it is assigned afterwards; with no ids key
            // the frame keeps the ids it was built with.
            ids = idsValue ?: ids
        }
    }

    override fun toJson(writer: JsonWriter, value: MgpResponseFrame?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        stringAdapter.toJson(writer, value.station)
        writer.name("entity")
        stringAdapter.toJson(writer, value.entity)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("data")
        mgpAdapter.toJson(writer, value.mgp)
        writer.name("timestamp")
        timestampAdapter.toJson(writer, value.timestamp)
        writer.name("backlog")
        backlogAdapter.toJson(writer, value.backlog)
        // ids is always written, so reading this output back sets ids explicitly rather than
        // keeping the frame's initial value.
        writer.name("ids")
        idsAdapter.toJson(writer, value.ids)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"MgpResponseFrame"})"
    }
}
