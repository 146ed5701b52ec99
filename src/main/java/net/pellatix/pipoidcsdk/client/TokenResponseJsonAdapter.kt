/*
 * Maps TokenResponse to and from a JSON object with the keys access_token, refresh_token and
 * id_token, all three required strings; both directions share one String adapter taken from the
 * given Moshi.
 */
package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

internal class TokenResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TokenResponse>() {
    /**
     * The position of each key here is the index selectName returns below, so reordering the keys
     * means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token", "id_token")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "accessToken")
    
    override fun fromJson(reader: JsonReader): TokenResponse {
        reader.beginObject()
        var accessToken: String? = null
        var refreshToken: String? = null
        var idToken: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once with a JsonDataException rather than being
                // treated as absent.
                0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "access_token", reader)
                1 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken", "refresh_token", reader)
                2 -> idToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idToken", "id_token", reader)
                -1 -> {
                    // selectName gives -1 for a key not in options; both the name and its value
                    // are skipped, so an extra field such as token_type is ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and raises a missing-property error, so
        // {"access_token":"a","id_token":"i"} fails on refreshToken.
        return TokenResponse(accessToken = (accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader)), refreshToken = (refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader)), idToken = (idToken ?: throw Util.missingProperty("idToken", "id_token", reader)))
    }
    
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: TokenResponse?) {
        if(value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value_.refreshToken)
        writer.name("id_token")
        stringAdapter.toJson(writer, value_.idToken)
        writer.endObject()
    }
    
    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("TokenResponse").append(')') }
}
