/*
 * Reads a JSON color string into an Android ARGB int with Color.parseColor, and writes an int back
 * as a hash followed by eight lowercase hex digits.
 */
package nl.teltetro.data.helper.moshi

import android.graphics.Color
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class HexColorAdapter : JsonAdapter<Int>() {

    override fun fromJson(reader: JsonReader): Int =
        Color.parseColor(reader.nextString())

    override fun toJson(writer: JsonWriter, value: Int?) {
        // Alpha comes first, so opaque red 0xFFFF0000 is written as "#ffff0000", a form parseColor
        // accepts when reading it back.
        writer.value(String.format("#%08x", value))
    }
}
