/*
 * Reads and writes TokenSwapResponse JSON by hand, matching keys through a prebuilt options table
 * and handing values to Moshi's string and long adapters. Parsing collects fields into nullable
 * locals and builds the object only after the whole JSON object is consumed, so key order does not
 * matter.
 */
package nl.teltetro.data.spotify

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenSwapResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TokenSwapResponse>() {
    /**
     * Order matters: selectName returns the index of the matched key in this table, which the
     * cases in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "expires_in",
            "refresh_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "accessToken")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
            emptySet(), "expiresIn")

    override fun toString(): String = "GeneratedJsonAdapter(TokenSwapResponse)"

    override fun fromJson(reader: JsonReader): TokenSwapResponse {
        reader.beginObject()
        var accessToken: String? = null
        var expiresIn: Long? = null
        var refreshToken: String? = null
        while (reader.hasNext()) {
            // For {"access_token":"a","expires_in":3600,"refresh_token":"r","scope":"x"} the first
            // three keys hit cases 0 to 2, and scope returns -1 and is skipped.
            when (reader.selectName(options)) {
                0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "accessToken", "access_token", reader)
                1 -> expiresIn = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "expiresIn", "expires_in", reader)
                2 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "refreshToken", "refresh_token", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An explicit null value fails inside the loop, while a key that never appeared fails here
        // with a missing-property error.
        return TokenSwapResponse(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
                        reader),
                expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn", "expires_in", reader),
                refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter,
            value_: TokenSwapResponse?) {
        // Null is rejected rather than written, so callers needing JSON null must use the nullSafe
        // wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("expires_in")
        longAdapter.toJson(writer, value_.expiresIn)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value_.refreshToken)
        writer.endObject()
    }
}
