/*
 * Reads and writes DeviceAuthorizeResponse as a flat JSON object of four strings and two integers.
 * fromJson matches each name against one options table, stores the value in a nullable local and
 * skips names it does not recognize. Only after the object closes does it check that all six
 * values were seen, and then it builds the result. One string adapter and one int adapter are
 * shared by the fields of their type, and toJson emits the six fields in a fixed order under the
 * same snake_case names.
 */
package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "RedundantVisibilityModifier", "SpellCheckingInspection")
public class DeviceAuthorizeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceAuthorizeResponse>() {
    /**
     * Positions in this list fix the when branches below: "user_code" selects 2 and "expires_in"
     * selects 5. Reordering the list without renumbering the branches would store values in the
     * wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("verification_uri_complete", "verification_uri",
            "user_code", "device_code", "interval", "expires_in")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "verificationUriComplete")

    /**
     * Both interval and expires_in go through this adapter, so a value such as 5.5 or a quoted
     * word fails the read instead of being stored.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "interval")

    override fun fromJson(reader: JsonReader): DeviceAuthorizeResponse {
        var verificationUriComplete: String? = null
        var verificationUri: String? = null
        var userCode: String? = null
        var deviceCode: String? = null
        // A null local means the key has not been seen yet, and if a key repeats, the later value
        // replaces the earlier one.
        var interval: Int? = null
        var expiresIn: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> verificationUriComplete = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "verificationUriComplete", "verification_uri_complete", reader)
                1 -> verificationUri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("verificationUri",
                        "verification_uri", reader)
                2 -> userCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCode", "user_code",
                        reader)
                3 -> deviceCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCode",
                        "device_code", reader)
                4 -> interval = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("interval", "interval", reader)
                5 -> expiresIn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn", "expires_in",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after endObject, so an absent field is reported as
        // missing rather than as null. For an empty object {}, the first check
        // (verification_uri_complete) is the one that throws.
        reader.endObject()
        return DeviceAuthorizeResponse(verificationUriComplete = verificationUriComplete ?: throw Util.missingProperty(
                "verificationUriComplete", "verification_uri_complete", reader),
                verificationUri = verificationUri ?: throw Util.missingProperty("verificationUri", "verification_uri",
                reader), userCode = userCode ?: throw Util.missingProperty("userCode", "user_code", reader),
                deviceCode = deviceCode ?: throw Util.missingProperty("deviceCode", "device_code", reader),
                interval = interval ?: throw Util.missingProperty("interval", "interval", reader),
                expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn", "expires_in", reader))
    }

    override fun toJson(writer: JsonWriter, value_: DeviceAuthorizeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("verification_uri_complete")
        stringAdapter.toJson(writer, value_.verificationUriComplete)
        writer.name("verification_uri")
        stringAdapter.toJson(writer, value_.verificationUri)
        writer.name("user_code")
        stringAdapter.toJson(writer, value_.userCode)
        writer.name("device_code")
        stringAdapter.toJson(writer, value_.deviceCode)
        writer.name("interval")
        intAdapter.toJson(writer, value_.interval)
        writer.name("expires_in")
        intAdapter.toJson(writer, value_.expiresIn)
        writer.endObject()
    }

    /**
     * The capacity 45 is the exact length of the text: 21 for the prefix, 23 for the type name and
     * 1 for the closing paren.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("DeviceAuthorizeResponse").append(')')
    }
}
