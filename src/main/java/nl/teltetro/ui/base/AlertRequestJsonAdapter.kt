/*
 * Converts AlertRequest to and from a JSON object with two string fields, title and button.
 * Reading matches each name against a fixed options table, and writing emits both fields in a
 * fixed order. One shared String adapter handles both fields.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes AlertRequest; both keys must be present and non-null, and unknown keys are
 * skipped.
 */
class AlertRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AlertRequest>() {
    /**
     * selectName returns 0 for title, 1 for button and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "button")
    /**
     * The same String adapter reads and writes both fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

    override fun fromJson(reader: JsonReader): AlertRequest {
        var title: String? = null
        var button: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name and its whole value, even a nested object, are consumed so
                    // the loop stays on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key given twice keeps its later value; an explicit JSON null fails here at
                // once rather than at the missing-key check.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> button = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("button", "button", reader)
            }
        }
        reader.endObject()
        // Absence is checked only after endObject, so when both keys are missing, title is the one
        // reported.
        return AlertRequest(title ?: throw Util.missingProperty("title", "title", reader),
                button ?: throw Util.missingProperty("button", "button", reader))
    }

    override fun toJson(writer: JsonWriter, value: AlertRequest?) {
        if (value == null) {
            // A null AlertRequest is refused rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("button")
        stringAdapter.toJson(writer, value.button)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AlertRequest)"
}
