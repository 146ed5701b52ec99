/*
 * Reads and writes OidcErrorResponse as a JSON object with the string fields error_description and
 * error. fromJson fills nullable locals by option index and skips other names. After closing the
 * object it requires both values, and toJson writes them back in that same order.
 */
package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "RedundantVisibilityModifier", "SpellCheckingInspection")
public class OidcErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OidcErrorResponse>() {
    /**
     * Index 0 selects error_description and index 1 selects error, matching the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("error_description", "error")

    /**
     * One adapter serves both fields, since each is a non-null string.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "description")

    override fun fromJson(reader: JsonReader): OidcErrorResponse {
        var description: String? = null
        var error: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
                        "error_description", reader)
                // Both fields are required, so a body carrying only "error" fails with a
                // missing-property error for description once the object ends.
                1 -> error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OidcErrorResponse(description = description ?: throw Util.missingProperty("description",
                "error_description", reader), error = error ?: throw Util.missingProperty("error", "error", reader))
    }

    override fun toJson(writer: JsonWriter, value_: OidcErrorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error_description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("error")
        stringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    /**
     * The capacity 39 is the exact length of the text: 21 for the prefix, 17 for the type name and
     * 1 for the closing paren.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("OidcErrorResponse").append(')')
    }
}
