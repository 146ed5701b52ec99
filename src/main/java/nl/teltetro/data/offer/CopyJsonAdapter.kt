/*
 * Converts Copy to and from a JSON object whose default and success keys both carry Texts.
 * fromJson collects both values while it scans the keys. It rejects an explicit null as soon as it
 * is read, but a missing key only after the whole object is consumed. toJson writes both keys in
 * order.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CopyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Copy>() {
  private val options: JsonReader.Options = JsonReader.Options.of("default", "success")

  /**
   * One Texts adapter serves both keys.
   */
  private val textsAdapter: JsonAdapter<Texts> = moshi.adapter(Texts::class.java, emptySet(),
      "default")

  /**
   * 26 is 21 for the prefix, 4 for Copy and 1 for the paren.
   */
  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Copy").append(')') }

  override fun fromJson(reader: JsonReader): Copy {
    var default: Texts? = null
    var success: Texts? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with a null value throws unexpectedNull here, which is a different error
        // from the missingProperty thrown later for an absent key.
        0 -> default = textsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("default",
            "default", reader)
        1 -> success = textsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Copy(
        default = default ?: throw Util.missingProperty("default", "default", reader),
        success = success ?: throw Util.missingProperty("success", "success", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Copy?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("default")
    textsAdapter.toJson(writer, value_.default)
    writer.name("success")
    textsAdapter.toJson(writer, value_.success)
    writer.endObject()
  }
}
