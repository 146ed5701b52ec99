/*
 * Converts MessageResponseFrame to and from JSON. fromJson collects the keys station, entity,
 * action and data, all of which must be present and non-null, plus an optional ids list. The frame
 * is built from the four required values, and ids is then assigned to the property inherited from
 * IdListFilter. toJson writes all five keys in a fixed order, and nested message content goes
 * through the adapter Moshi supplies for MessageItemResponse.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.message.api.MessageItemResponse

class MessageResponseFrameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MessageResponseFrame>() {
    /**
     * This order fixes the selectName results: station 0, entity 1, action 2, data 3, ids 4,
     * matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("station", "entity", "action",
            "data", "ids")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "station")

    private val messageAdapter: JsonAdapter<MessageItemResponse> =
            moshi.adapter(MessageItemResponse::class.java, emptySet(), "message")

    private val idsAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "ids")

    /**
     * Capacity 42 equals the length of GeneratedJsonAdapter(MessageResponseFrame): 21 + 20 + 1
     * characters.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("MessageResponseFrame").append(')')
    }

    override fun fromJson(reader: JsonReader): MessageResponseFrame {
        var station: String? = null
        var entity: String? = null
        var action: String? = null
        var message: MessageItemResponse? = null
        var ids: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    station = stringAdapter.fromJson(reader)
                    if (station == null) {
                        throw Util.unexpectedNull("station", "station", reader)
                    }
                }
                1 -> {
                    entity = stringAdapter.fromJson(reader)
                    if (entity == null) {
                        throw Util.unexpectedNull("entity", "entity", reader)
                    }
                }
                2 -> {
                    action = stringAdapter.fromJson(reader)
                    if (action == null) {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                }
                // The JSON key data fills message, so a null here is reported with message as the
                // property and data as the key.
                3 -> {
                    message = messageAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "data", reader)
                    }
                }
                // ids may be absent, but an explicit JSON null still throws.
                4 -> {
                    ids = idsAdapter.fromJson(reader)
                    if (ids == null) {
                        throw Util.unexpectedNull("ids", "ids", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (station == null) {
            throw Util.missingProperty("station", "station", reader)
        }
        if (entity == null) {
            throw Util.missingProperty("entity", "entity", reader)
        }
        if (action == null) {
            throw Util.missingProperty("action", "action", reader)
        }
        if (message == null) {
            throw Util.missingProperty("message", "data", reader)
        }
        // The constructor gets only the four data class fields because ids is not one of them.
        // When ids was absent, it.ids ?: keeps whatever value the inherited property had after
        // construction instead of overwriting it.
        return MessageResponseFrame(
                station = station,
                entity = entity,
                action = action,
                message = message
        ).also { it.ids = ids ?: it.ids }
    }

    /**
     * ids is written last and is taken from the inherited property, not from a constructor field.
     */
    override fun toJson(writer: JsonWriter, value_: MessageResponseFrame?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        stringAdapter.toJson(writer, value_.station)
        writer.name("entity")
        stringAdapter.toJson(writer, value_.entity)
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("data")
        messageAdapter.toJson(writer, value_.message)
        writer.name("ids")
        idsAdapter.toJson(writer, value_.ids)
        writer.endObject()
    }
}
