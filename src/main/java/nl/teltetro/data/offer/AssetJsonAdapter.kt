/*
 * Reads and writes Asset as a JSON object through Moshi. fromJson walks the keys once, sends each
 * value to the String or Int adapter that matches its position in options, and builds the Asset at
 * the end. toJson always writes the three keys in the same order.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AssetJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Asset>() {
  /**
   * Indexes 0, 1 and 2 here are the branches of the when in fromJson, so the two must change
   * together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "width", "height")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "width")

  /**
   * A capacity of 27 fits the result exactly: 21 for the prefix, 5 for Asset and 1 for the closing
   * paren.
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Asset").append(')') }

  override fun fromJson(reader: JsonReader): Asset {
    var url: String? = null
    var width: Int? = null
    var height: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key seen twice is assigned twice, so the last value wins, and an absent key leaves its
      // field null.
      when (reader.selectName(options)) {
        0 -> url = stringAdapter.fromJson(reader)
        1 -> width = intAdapter.fromJson(reader)
        2 -> height = intAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Asset(
        url = url,
        width = width,
        height = height
    )
  }

  override fun toJson(writer: JsonWriter, value_: Asset?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.endObject()
  }
}
