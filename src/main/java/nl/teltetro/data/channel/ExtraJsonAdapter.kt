/*
 * Converts an Extra to and from a JSON object with six optional keys. Unlike the channel and
 * colour adapters, it never throws on a missing or null value. Each local starts as null and is
 * passed to the constructor as it is, so an absent key and an explicit null give the same result.
 * The string keys share one adapter, and the skip time uses a boxed Int adapter. The nested
 * google-ima-ads-manager object goes to the GoogleImaAdsManager adapter from the same Moshi
 * instance.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ExtraJsonAdapter(moshi: Moshi) : JsonAdapter<Extra>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "pcode",
            "playerBrandingId",
            "linearAdSkipButtonStartTime",
            "adSetCode",
            "wmode",
            "google-ima-ads-manager"
        )
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
    "pcode")
    /**
     * javaObjectType asks for the boxed Integer rather than the primitive int, so this adapter's
     * value type is Int? and can hold null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "linearAdSkipButtonStartTime")
    private val googleImaAdsManagerAdapter: JsonAdapter<GoogleImaAdsManager?> =
        moshi.adapter(GoogleImaAdsManager::class.java, emptySet(), "googleImaAdsManager")

    override fun fromJson(reader: JsonReader): Extra {
        var pcode: String? = null
        var playerBrandingId: String? = null
        var linearAdSkipButtonStartTime: Int? = null
        var adSetCode: String? = null
        var wmode: String? = null
        var googleImaAdsManager: GoogleImaAdsManager? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index n matches the nth name in options, for example 5 for google-ima-ads-manager;
            // -1 covers any other key, which is skipped together with its value.
            when (reader.selectName(options)) {
                0 -> pcode = stringAdapter.fromJson(reader)
                1 -> playerBrandingId = stringAdapter.fromJson(reader)
                2 -> linearAdSkipButtonStartTime = integerAdapter.fromJson(reader)
                3 -> adSetCode = stringAdapter.fromJson(reader)
                4 -> wmode = stringAdapter.fromJson(reader)
                5 -> googleImaAdsManager = googleImaAdsManagerAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Extra(
            pcode = pcode,
            playerBrandingId = playerBrandingId,
            linearAdSkipButtonStartTime = linearAdSkipButtonStartTime,
            adSetCode = adSetCode,
            wmode = wmode,
            googleImaAdsManager = googleImaAdsManager
        )
    }

    /**
     * Names are written in the same order as options, and null properties are passed to the value
     * adapters unchanged.
     */
    override fun toJson(writer: JsonWriter, value_: Extra?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pcode")
        stringAdapter.toJson(writer, value_.pcode)
        writer.name("playerBrandingId")
        stringAdapter.toJson(writer, value_.playerBrandingId)
        writer.name("linearAdSkipButtonStartTime")
        integerAdapter.toJson(writer, value_.linearAdSkipButtonStartTime)
        writer.name("adSetCode")
        stringAdapter.toJson(writer, value_.adSetCode)
        writer.name("wmode")
        stringAdapter.toJson(writer, value_.wmode)
        writer.name("google-ima-ads-manager")
        googleImaAdsManagerAdapter.toJson(writer, value_.googleImaAdsManager)
        writer.endObject()
    }

    /**
     * 27 is the exact length: 21 for the prefix, 5 for Extra and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Extra").append(')')
    }
}
