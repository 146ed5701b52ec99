/*
 * Moshi adapter that turns a JSON object with keys url and inApp into a NavigateRequest and back.
 * fromJson matches each name against the options table by index and decodes its value with the
 * String or Boolean adapter taken from the Moshi instance at construction. toJson writes both
 * fields in a fixed order.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NavigateRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<NavigateRequest>() {
    /**
     * The index order here drives the when branches in fromJson: 0 is url, 1 is inApp, and -1 is
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "inApp")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "url"
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(),
        "inApp"
    )

    override fun fromJson(reader: JsonReader): NavigateRequest {
        var url: String? = null
        var inApp: Boolean? = null
        reader.beginObject()

        while (reader.hasNext()) {
            val stringValue: Boolean?
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // After the unknown value is skipped, the loop goes on to the next name.
                    reader.skipValue()
                }
                0 -> {
                    val stringValue2: String? = stringAdapter.fromJson(reader)
                    // An explicit JSON null for url throws here instead of counting as missing. A
                    // repeated key overwrites the earlier value.
                    url = stringValue2 ?: throw Util
                            .unexpectedNull("url", "url", reader)
                }
                1 -> {
                    stringValue = booleanAdapter.fromJson(reader) ?: throw Util
                            .unexpectedNull("inApp", "inApp", reader)
                    inApp = stringValue
                }
            }
        }
        reader.endObject()

        // A key that never appeared is still null and throws here, so {"url": "x"} alone fails on
        // inApp.
        return NavigateRequest(url = url ?: throw Util.missingProperty("url", "url", reader),
                inApp = inApp ?: throw Util.missingProperty("inApp", "inApp", reader))
    }

    override fun toJson(writer: JsonWriter, value: NavigateRequest?) {
        // Nulls are rejected rather than written; callers that need JSON null wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("inApp")
        booleanAdapter.toJson(writer, value.inApp)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("NavigateRequest").append(')')
    }
}
