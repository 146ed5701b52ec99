/*
 * Reads and writes Country JSON with Moshi. Keys are matched by index against options, values are
 * collected in locals and checked after the object closes, and unknown keys are skipped. toJson
 * always writes both fields and refuses a null Country.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CountryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Country>() {
    /**
     * Index 0 is "code" and index 1 is "name", which matches the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "code")

    override fun fromJson(reader: JsonReader): Country {
        var code: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is not listed, such as an extra field, returns -1 and is skipped together
            // with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for either field fails at once, because neither property can be
                    // null.
                    val codefc = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("code", "code", reader)
                    code = codefc
                }
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
            }
        }
        reader.endObject()
        // If code or name never appeared in the object, missingProperty throws instead of building
        // a partial Country.
        return Country(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Country?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Country)"
    }
}
