/*
 * Reads and writes a Partner as a JSON object whose only recognised key, name, is required and
 * must not be null.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartnerJsonAdapter(moshi: Moshi) : JsonAdapter<Partner>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Other keys are skipped. An explicit "name": null fails at once through unexpectedNull, while
     * an object with no name, such as {}, fails after endObject through missingProperty. Both
     * cases throw before any Partner is built.
     */
    override fun fromJson(reader: JsonReader): Partner {
        reader.beginObject()
        var name: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
            }
        }
        reader.endObject()
        return Partner(
                name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    /**
     * A null Partner throws; otherwise exactly one key is written.
     */
    override fun toJson(writer: JsonWriter, value: Partner?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Partner)"
    }
}
