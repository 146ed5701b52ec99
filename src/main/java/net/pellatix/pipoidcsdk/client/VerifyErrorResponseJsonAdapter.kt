/*
 * Reads and writes VerifyErrorResponse as a JSON object with one required string key, errorCode.
 * Other keys are skipped, and a null or missing value fails with a JsonDataException.
 */
package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

internal  class VerifyErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<VerifyErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("errorCode")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "errorCode")
    
    override fun fromJson(reader: JsonReader): VerifyErrorResponse {
        reader.beginObject()
        // Holds the errorCode value despite its name; it stays null until that key is read.
        var statusCode: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 is the only entry in options, so every other key falls through to the -1
                // branch.
                0 -> statusCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode", "errorCode", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With the body {"message":"x"}, the loop skips message, statusCode stays null and parsing
        // fails with a missing-property error for errorCode.
        return VerifyErrorResponse(errorCode = (statusCode ?: throw Util.missingProperty("errorCode", "errorCode", reader)))
    }
    
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: VerifyErrorResponse?) {
        // Null is rejected here; wrapping the adapter with nullSafe() writes a JSON null instead.
        if(value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errorCode")
        stringAdapter.toJson(writer, value_.errorCode)
        writer.endObject()
    }
    
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("VerifyErrorResponse").append(')') }
}
