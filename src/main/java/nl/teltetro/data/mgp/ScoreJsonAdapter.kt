/*
 * Converts Score to and from a JSON object with the keys real and percentage, both required.
 * fromJson reads the keys in any order into nullable locals and skips unknown keys. It throws if
 * either key is null or missing. toJson writes both keys.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ScoreJsonAdapter(moshi: Moshi) : JsonAdapter<Score>() {
  private val options: JsonReader.Options = JsonReader.Options.of("real", "percentage")

  /**
   * One primitive double adapter serves both fields.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "real")

  override fun fromJson(reader: JsonReader): Score {
    reader.beginObject()
    var real: Double? = null
    var percentage: Double? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present key holding JSON null fails here with unexpectedNull rather than later as a
        // missing property.
        0 -> real = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("real", "real",
            reader)
        1 -> percentage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("percentage",
            "percentage", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is only detected here, after endObject; for example, {"real": 1.5} reads fine
    // until percentage is found null and missingProperty throws.
    return Score(
        real = real ?: throw Util.missingProperty("real", "real", reader),
        percentage = percentage ?: throw Util.missingProperty("percentage", "percentage", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value: Score?) {
    requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("real")
    doubleAdapter.toJson(writer, value.real)
    writer.name("percentage")
    doubleAdapter.toJson(writer, value.percentage)
    writer.endObject()
  }

  override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Score").append(')')
  }
}
