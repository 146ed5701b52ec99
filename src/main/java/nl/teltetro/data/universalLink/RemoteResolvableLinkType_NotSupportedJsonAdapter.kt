/*
 * Converts RemoteResolvableLinkType.NotSupported to and from a JSON object whose only field is
 * type. fromJson matches each key against a prepared options list, keeps the type string and skips
 * every other field. It throws if type is null or absent. toJson writes that single field back.
 */
package nl.teltetro.data.universalLink

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteResolvableLinkType_NotSupportedJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteResolvableLinkType.NotSupported>() {
  /**
   * selectName returns index 0 for the key type and -1 for any other key.
   */
  private val options: Options = Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

  override fun fromJson(reader: JsonReader): RemoteResolvableLinkType.NotSupported {
    reader.beginObject()
    var type: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null value throws here instead of leaving type unset.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent type throws only here, after the whole object has been read.
    return RemoteResolvableLinkType.NotSupported(
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteResolvableLinkType.NotSupported?) {
    // Null values are refused, so nullable output needs a wrapping adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  /**
   * The capacity of 59 is the exact length of the result: 21 for the prefix, 37 for the class name
   * and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(")
      append("RemoteResolvableLinkType.NotSupported")
      append(')')
    }
}
