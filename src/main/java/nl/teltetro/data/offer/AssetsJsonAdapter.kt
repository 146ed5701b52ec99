/*
 * Reads and writes Assets as a one-key JSON object and hands the timeline value to Moshi's Asset
 * adapter. Unknown keys are skipped, so only timeline is kept, and toJson writes that single key.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AssetsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Assets>() {
  private val options: JsonReader.Options = JsonReader.Options.of("timeline")

  /**
   * Resolved once at construction and reused on every call.
   */
  private val assetAdapter: JsonAdapter<Asset?> = moshi.adapter(Asset::class.java, emptySet(),
      "timeline")

  /**
   * 28 is 21 for the prefix, 6 for Assets and 1 for the paren.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Assets").append(')') }

  override fun fromJson(reader: JsonReader): Assets {
    var timeline: Asset? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> timeline = assetAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, so the reader is left at whatever follows the object.
    reader.endObject()
    return Assets(
        timeline = timeline
    )
  }

  override fun toJson(writer: JsonWriter, value_: Assets?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timeline")
    assetAdapter.toJson(writer, value_.timeline)
    writer.endObject()
  }
}
