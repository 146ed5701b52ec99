/*
 * Converts a PlayAudioRequest to and from a JSON object holding one required string, stationId,
 * using Moshi's String adapter for the value; names not in options are skipped, and a missing or
 * explicit null stationId throws instead of producing a request.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlayAudioRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlayAudioRequest>() {

  /**
   * Position 0 in this list is what selectName returns for stationId; any other name yields -1 and
   * is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("stationId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "stationId")

  override fun fromJson(reader: JsonReader): PlayAudioRequest {
    var stationId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          stationId = this.stringAdapter.fromJson(reader)
          if (stationId == null) {
            throw Util.unexpectedNull("stationId", "stationId", reader)
          }
        }
      }
    }
    reader.endObject()

    if (stationId == null) {
      throw Util.missingProperty("stationId", "stationId", reader)
    }
    return PlayAudioRequest(
      stationId = stationId
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlayAudioRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stationId")
    stringAdapter.toJson(writer, value_.stationId)
    writer.endObject()
  }

  /**
   * The capacity 38 is the exact length of the result: 21 characters for the prefix, 16 for
   * PlayAudioRequest and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("PlayAudioRequest").append(')')
  }
}
