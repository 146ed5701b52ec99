/*
 * Reads and writes IconResponse JSON, accepting only the "android" key and skipping any other key
 * along with its value, including nested objects.
 */
package nl.teltetro.data.tabbar

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IconResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IconResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("android")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "android")

    override fun toString(): String = "GeneratedJsonAdapter(IconResponse)"

    override fun fromJson(reader: JsonReader): IconResponse {
        reader.beginObject()
        var android: String? = null
        // Keys may come in any order or repeat; a repeated android key leaves the last value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> android = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "android", "android", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Given {"ios":"x"}, the loop skips ios and android stays null, so construction throws a
        // missing-property error.
        return IconResponse(
                android = android ?: throw Util.missingProperty("android", "android", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: IconResponse?) {
        // Throws on a null value instead of writing JSON null; nullSafe() adds that handling.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("android")
        stringAdapter.toJson(writer, value_.android)
        writer.endObject()
    }
}
