/*
 * Converts JsonFrame objects to and from JSON objects with the four keys action, ids, data and
 * key. fromJson reads the keys in any order into local variables and builds the frame only after
 * the whole object has been read and every key has been seen. toJson writes the same four keys in
 * a fixed order. String values go through one shared string adapter and the id list through a list
 * adapter, both taken from the Moshi instance passed to the constructor.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class JsonFrameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JsonFrame>() {
    /**
     * The position of each name is the number selectName returns in fromJson, so reordering these
     * names means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "ids",
            "data", "key")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "action")

    /**
     * Int::class.javaObjectType gives the boxed integer type, which a List element type needs.
     */
    private val idsAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "ids")

    /**
     * Capacity 31 is the exact length of GeneratedJsonAdapter(JsonFrame): 21 + 9 + 1 characters.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("JsonFrame").append(')')
    }

    override fun fromJson(reader: JsonReader): JsonFrame {
        var action: String? = null
        var ids: List<Int>? = null
        var data_: String? = null
        var key: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value replaces the earlier
            // one. A JSON null for any known key throws at once.
            when (reader.selectName(options)) {
                0 -> {
                    action = stringAdapter.fromJson(reader)
                    if (action == null) {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                }
                1 -> {
                    ids = idsAdapter.fromJson(reader)
                    if (ids == null) {
                        throw Util.unexpectedNull("ids", "ids", reader)
                    }
                }
                2 -> {
                    data_ = stringAdapter.fromJson(reader)
                    if (data_ == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
                3 -> {
                    key = stringAdapter.fromJson(reader)
                    if (key == null) {
                        throw Util.unexpectedNull("key", "key", reader)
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
        // Absent keys are only detected here, after the whole object is consumed, so the object
        // {"action":"x"} fails on ids first.
        if (action == null) {
            throw Util.missingProperty("action", "action", reader)
        }
        if (ids == null) {
            throw Util.missingProperty("ids", "ids", reader)
        }
        if (data_ == null) {
            throw Util.missingProperty("data_", "data", reader)
        }
        if (key == null) {
            throw Util.missingProperty("key", "key", reader)
        }
        return JsonFrame(
                action = action,
                ids = ids,
                data = data_,
                key = key
        )
    }

    /**
     * Keys are written in the order action, ids, data, key, and a null frame throws instead of
     * being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: JsonFrame?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("ids")
        idsAdapter.toJson(writer, value_.ids)
        writer.name("data")
        stringAdapter.toJson(writer, value_.data)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.endObject()
    }
}
