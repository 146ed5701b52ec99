/*
 * Reads and writes BroadcastResponse as JSON by hand. The options table maps the single known key
 * to index 0, and the list of HeaderImages is handed to a list adapter obtained from Moshi.
 * Reading accepts keys in any order and skips unknown ones.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * ```kotlin
 * val jsonAdapter = BroadcastResponseJsonAdapter(moshi)
 * ```
 */
public class BroadcastResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BroadcastResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("header_images")

  private val headerImagesAdapter: JsonAdapter<List<HeaderImages>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HeaderImages::class.java),
      emptySet(), "headerImages")

  /**
   * An empty object, or one without header_images, fails with missingProperty after endObject. A
   * JSON null there fails at once with unexpectedNull. If the key repeats, the last value wins.
   */
  public override fun fromJson(reader: JsonReader): BroadcastResponse {
    var headerImages: List<HeaderImages>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> headerImages = headerImagesAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("headerImages", "header_images", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BroadcastResponse(
        headerImages = headerImages ?: throw Util.missingProperty("headerImages", "header_images",
        reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BroadcastResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("header_images")
    headerImagesAdapter.toJson(writer, value_.headerImages)
    writer.endObject()
  }

  /**
   * The capacity 39 equals the length of the finished string: 21 + 17 + 1.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BroadcastResponse").append(')') }
}
