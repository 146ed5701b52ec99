/*
 * Reads and writes a Color as a JSON object with the keys background, foreground and extra. All
 * three values pass through one Int adapter that is looked up with the HexColor qualifier. Their
 * JSON form therefore depends on the adapter the Moshi instance registers for that qualifier. The
 * qualifier is found through the field name passed as a string literal, so renaming the field
 * without changing that string breaks the lookup. fromJson builds the Color only after the object
 * closes, and it fails if any key is absent or null.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.helper.moshi.HexColor

class ColorJsonAdapter(moshi: Moshi) : JsonAdapter<Color>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "background",
            "foreground",
            "extra"
        )
    // The qualifier is read back from this field by reflection.
    @field:HexColor
    private val intAtHexColorAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        Types.getFieldJsonQualifierAnnotations(ColorJsonAdapter::class.java,
        "intAtHexColorAdapter"), "background")

    override fun fromJson(reader: JsonReader): Color {
        var background: Int? = null
        var foreground: Int? = null
        var extra: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Positions 0 to 2 follow the order of options; a duplicate key overwrites the
                // earlier value and an unknown key falls to -1.
                0 -> background = intAtHexColorAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("background", "background", reader)
                1 -> foreground = intAtHexColorAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("foreground", "foreground", reader)
                2 -> extra = intAtHexColorAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("extra", "extra", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Color(
            background = background ?: throw Util.missingProperty("background", "background",
                reader),
            foreground = foreground ?: throw Util.missingProperty("foreground", "foreground",
                reader),
            extra = extra ?: throw Util.missingProperty("extra", "extra", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Color?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("background")
        intAtHexColorAdapter.toJson(writer, value_.background)
        writer.name("foreground")
        intAtHexColorAdapter.toJson(writer, value_.foreground)
        writer.name("extra")
        intAtHexColorAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }

    /**
     * 27 is the exact length: 21 prefix characters, 5 for Color and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Color").append(')')
    }
}
