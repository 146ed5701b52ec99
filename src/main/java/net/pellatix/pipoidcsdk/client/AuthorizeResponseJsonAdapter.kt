/*
 * Converts between the JSON object {"code": ...} and AuthorizeResponse with Moshi's streaming
 * reader and writer. fromJson walks the object's names and keeps the string under "code". It skips
 * any other name together with its value, and builds the result only after the object is closed.
 * toJson writes the single field back under the same name.
 */
package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "RedundantVisibilityModifier", "SpellCheckingInspection")
public class AuthorizeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthorizeResponse>() {
    /**
     * selectName returns 0 for "code" from this table and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")

    override fun fromJson(reader: JsonReader): AuthorizeResponse {
        var code: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A null "code" already failed at the read above, while an absent one fails here, so {}
        // and {"code": null} raise different errors.
        return AuthorizeResponse(
            code = code ?: throw Util.missingProperty("code", "code", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AuthorizeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.endObject()
    }

    /**
     * The capacity 39 is the exact length of the text: 21 for the prefix, 17 for the type name and
     * 1 for the closing paren.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AuthorizeResponse").append(')')
    }
}
