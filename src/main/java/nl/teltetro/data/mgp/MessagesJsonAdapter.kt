/*
 * Converts a Messages object to and from a JSON object with the keys teaser, mgp_finished and
 * button. fromJson scans the object once, keeping each known key's string in a local and skipping
 * any other key. It builds Messages only after the closing brace, so the keys may come in any
 * order. toJson writes all three keys in a fixed order.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessagesJsonAdapter(moshi: Moshi) : JsonAdapter<Messages>() {
  /**
   * The index of each name here is the branch number selectName returns in fromJson, so reordering
   * this list breaks that mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("teaser", "mgp_finished",
      "button")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "teaser")

  override fun fromJson(reader: JsonReader): Messages {
    reader.beginObject()
    var teaser: String? = null
    var mgpFinished: String? = null
    var button: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a key that is present fails at once with unexpectedNull, before the
        // missing-key checks at the end.
        0 -> teaser = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teaser",
            "teaser", reader)
        1 -> mgpFinished = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mgpFinished",
            "mgp_finished", reader)
        2 -> button = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("button",
            "button", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key is only detected here; for example, an object holding just teaser and button
    // throws missingProperty for mgpFinished.
    return Messages(
        teaser = teaser ?: throw Util.missingProperty("teaser", "teaser", reader),
        mgpFinished = mgpFinished ?: throw Util.missingProperty("mgpFinished", "mgp_finished",
            reader),
        button = button ?: throw Util.missingProperty("button", "button", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value: Messages?) {
    requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("teaser")
    stringAdapter.toJson(writer, value.teaser)
    writer.name("mgp_finished")
    stringAdapter.toJson(writer, value.mgpFinished)
    writer.name("button")
    stringAdapter.toJson(writer, value.button)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("Messages").append(')')
  }
}
