/*
 * Reads and writes AsyncMessageItemResponse as a JSON object with one required uuid key, using a
 * single string adapter fetched from Moshi at construction. Unknown keys are skipped while
 * reading. The value is checked for presence only after the object is closed.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AsyncMessageItemResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AsyncMessageItemResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uuid")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "uuid")

    /**
     * Capacity 46 equals the length of GeneratedJsonAdapter(AsyncMessageItemResponse): 21 plus 24
     * plus 1.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("AsyncMessageItemResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AsyncMessageItemResponse {
        var uuid: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for uuid fails here. A missing uuid key is reported at the
                // check after the loop.
                0 -> uuid = (stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("uuid", "uuid", reader))
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, an object holding only an id key skips id and then fails here because uuid
        // was never set.
        if (uuid == null) {
            throw Util.missingProperty("uuid", "uuid", reader)
        }
        return AsyncMessageItemResponse(uuid)
    }

    override fun toJson(writer: JsonWriter, value: AsyncMessageItemResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        this.stringAdapter.toJson(writer, value.uuid)
        writer.endObject()
    }
}
