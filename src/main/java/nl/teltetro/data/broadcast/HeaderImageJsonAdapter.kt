/*
 * Converts HeaderImage to and from JSON, matching src and bg through the options table and
 * skipping any other key along with its value. Two String adapters are fetched from Moshi, one per
 * field.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```kotlin
 * val jsonAdapter = HeaderImageJsonAdapter(moshi)
 * ```
 */
public class HeaderImageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HeaderImage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("src", "bg")

  private val srcAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "src")

  private val bgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "bg")

  /**
   * Only src is checked. A missing src throws missingProperty once the object closes, and a null
   * src throws unexpectedNull as soon as it is read. A missing or null bg just leaves bg null.
   * Example: {"src":"a","x":1} gives HeaderImage(src = "a", bg = null).
   */
  public override fun fromJson(reader: JsonReader): HeaderImage {
    var src: String? = null
    var bg: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> src = srcAdapter.fromJson(reader) ?: throw Util.unexpectedNull("src", "src", reader)
        1 -> bg = bgAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HeaderImage(
        src = src ?: throw Util.missingProperty("src", "src", reader),
        bg = bg
    )
  }

  public override fun toJson(writer: JsonWriter, value_: HeaderImage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("src")
    srcAdapter.toJson(writer, value_.src)
    writer.name("bg")
    bgAdapter.toJson(writer, value_.bg)
    writer.endObject()
  }

  /**
   * 33 is the exact length of the result: 21 + 11 + 1.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("HeaderImage").append(')') }
}
