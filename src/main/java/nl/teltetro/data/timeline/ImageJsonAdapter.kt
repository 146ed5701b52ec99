/*
 * Reads and writes Image as a JSON object with id, src and caption. fromJson loops over the
 * object's names, stores each recognised value in a nullable local and skips unknown names with
 * their values. Once the object closes it builds Image. toJson writes the three fields back in a
 * fixed order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ImageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Image>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "src", "caption")

  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val srcAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "src")

  private val captionAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "caption")

  override fun fromJson(reader: JsonReader): Image {
    // The locals start as null so that a key that never appears can be told apart from one that
    // was read; if a key repeats, the last value wins.
    var id: Int? = null
    var src: String? = null
    var caption: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for id or src fails at once with unexpectedNull, while an absent key
          // fails later with missingProperty.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          src = srcAdapter.fromJson(reader) ?: throw Util.unexpectedNull("src", "src", reader)
        }
        2 -> {
          caption = captionAdapter.fromJson(reader)
          // This properties declared nullable, so there's nothing to do with the value.
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"id":3,"src":"a"} yields Image(3, "a", null), because a missing caption stays
    // null.
    return Image(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        src = src ?: throw Util.missingProperty("src", "src", reader),
        caption = caption
    )
  }

  override fun toJson(writer: JsonWriter, value_: Image?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("src")
    srcAdapter.toJson(writer, value_.src)
    writer.name("caption")
    captionAdapter.toJson(writer, value_.caption)
    writer.endObject()
  }

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Image").append(')')
  }
}
