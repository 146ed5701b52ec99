/*
 * Reads and writes MessageFromResponse as a JSON object with optional name and image keys, both
 * handled by one shared string adapter from Moshi. Unknown keys are skipped, and a missing or null
 * key leaves its field null. Nothing is validated after the object closes.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessageFromResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MessageFromResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "image")
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "name")

    /**
     * 41 matches the length of GeneratedJsonAdapter(MessageFromResponse): 21 plus 19 plus 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("MessageFromResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MessageFromResponse {
        var name: String? = null
        var image: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // If name appears twice, the later value wins, because each match reassigns the
                // local.
                0 -> name = stringAdapter.fromJson(reader)
                1 -> image = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MessageFromResponse(name, image)
    }

    override fun toJson(writer: JsonWriter, value: MessageFromResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("image")
        this.stringAdapter.toJson(writer, value.image)
        writer.endObject()
    }
}
