/*
 * Reads and writes HybridUserInfo with Moshi, using the same JSON names as its annotations.
 * fromJson walks the object once, matches each name by its index in options, collects the values
 * in locals and builds the object at the end; toJson writes all four names in a fixed order.
 */
package nl.teltetro.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HybridUserInfoJsonAdapter(moshi: Moshi) : JsonAdapter<HybridUserInfo>() {
    /**
     * The index order here must match the 0 to 3 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("push_token", "radioToken",
            "state", "stationPlayingId")

    /**
     * Nullable String adapter, shared by pushToken, state and stationPlayingId.
     */
    private val pushTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "pushToken")

    private val tokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "token")

    override fun toString(): String = "GeneratedJsonAdapter(${"HybridUserInfo"})"

    override fun fromJson(reader: JsonReader): HybridUserInfo {
        var pushToken: String? = null
        var token: String? = null
        var state: String? = null
        var stationPlayingId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated name overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> pushToken = pushTokenAdapter.fromJson(reader)
                // An explicit null for radioToken fails here, while a missing radioToken fails
                // after the loop with missingProperty.
                1 ->
                    token = tokenAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("token",
                                    "radioToken", reader)
                2 -> state = pushTokenAdapter.fromJson(reader)
                3 -> stationPlayingId = pushTokenAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return HybridUserInfo(
                pushToken = pushToken,
                token = token ?: throw Util.missingProperty("token",
                        "radioToken", reader),
                state = state,
                stationPlayingId = stationPlayingId
        )
    }

    /**
     * Rejects a null value itself; the nullable fields inside it go through the nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: HybridUserInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("push_token")
        pushTokenAdapter.toJson(writer, value_.pushToken)
        writer.name("radioToken")
        tokenAdapter.toJson(writer, value_.token)
        writer.name("state")
        pushTokenAdapter.toJson(writer, value_.state)
        writer.name("stationPlayingId")
        pushTokenAdapter.toJson(writer, value_.stationPlayingId)
        writer.endObject()
    }
}
