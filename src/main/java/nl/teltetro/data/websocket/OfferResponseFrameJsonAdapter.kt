/*
 * Maps a JSON frame carrying an offer to OfferResponseFrame and back with Moshi's streaming API.
 * Child adapters for strings, the offer item, long, int and the integer list are built once per
 * instance and reused for every frame. Reading collects each known key into a local slot in any
 * order, then constructs the frame and applies ids afterwards. Writing emits the keys in one fixed
 * order. Only the data key differs from its Kotlin property name, offer.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.offer.OfferItemResponse

/**
 * Reads and writes [OfferResponseFrame]; the offer item is stored under the `data` key.
 */
class OfferResponseFrameJsonAdapter(moshi: Moshi): JsonAdapter<OfferResponseFrame>() {
    /**
     * selectName returns a position in this list, which the when branches in fromJson hard-code as
     * 0 to 6; "data", for example, yields 3 and is read with offerAdapter.
     */
    private val options = JsonReader.Options.of("station", "entity", "action", "data", "timestamp", "backlog", "ids")

    /**
     * Shared by station, entity and action; the "station" label only appears in an error if Moshi
     * cannot supply an adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "station")
    private val offerAdapter: JsonAdapter<OfferItemResponse> = moshi.adapter(OfferItemResponse::class.java, emptySet(), "offer")
    private val timestampAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timestamp")
    private val backlogAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "backlog")
    /**
     * Boxed Integer elements are required because a parameterized List cannot hold primitive int.
     */
    private val idsAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "ids"
    )

    override fun fromJson(reader: JsonReader): OfferResponseFrame {
        var stationValue: String? = null
        var entityValue: String? = null
        var actionValue: String? = null
        var offerValue: OfferItemResponse? = null
        var timestampValue: Long? = null
        var backlogValue: Int? = null
        // Unlike the other slots this one is optional; it stays null when the frame has no ids
        // key.
        var idsValue: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val result = stringAdapter.fromJson(reader)
                    if (result != null) {
                        stationValue = result
                    } else {
                        // A present but null value throws a JsonDataException built by
                        // Util.unexpectedNull, naming both the property and the JSON key.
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
                    val result = offerAdapter.fromJson(reader)
                    if (result != null) {
                        offerValue = result
                    } else {
                        // Errors name the offer property and the data key together, since the two
                        // differ.
                        throw Util.unexpectedNull("offer", "data", reader)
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
                    // For "backlog": 12 the slot becomes 12; 0 is a valid value and distinct from
                    // a missing key, which leaves the slot null.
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
        reader.endObject()
        // Any absent required key throws the JsonDataException from Util.missingProperty; when
        // several are absent, the first in argument order (station, entity, action, data,
        // timestamp, backlog) is reported.
        return OfferResponseFrame(
            station = stationValue ?: throw Util.missingProperty(
                "station", "station", reader),
            entity = entityValue ?: throw Util.missingProperty("entity", "entity", reader),
            action = actionValue ?: throw Util.missingProperty("action", "action", reader),
            offer = offerValue ?: throw Util.missingProperty("offer", "data", reader),
            timestamp = timestampValue ?: throw Util.missingProperty(
                "timestamp", "timestamp", reader),
            backlog = backlogValue ?: throw Util.missingProperty("backlog",
                "backlog", reader)
        ).apply {
            // Applied after construction because ids is not a constructor parameter; the elvis
            // keeps the frame's own ids when no ids key was read.
            ids = idsValue ?: ids
        }
    }

    override fun toJson(writer: JsonWriter, value: OfferResponseFrame?) {
        if (value == null) {
            // This adapter never writes a JSON null itself; a nullSafe() wrapper writes the null
            // before delegating here.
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
        offerAdapter.toJson(writer, value.offer)
        writer.name("timestamp")
        timestampAdapter.toJson(writer, value.timestamp)
        writer.name("backlog")
        backlogAdapter.toJson(writer, value.backlog)
        writer.name("ids")
        idsAdapter.toJson(writer, value.ids)
        writer.endObject()
    }

    /**
     * Text used only when the adapter is printed, for example in logs.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(${"OfferResponseFrame"})"
    }
}
