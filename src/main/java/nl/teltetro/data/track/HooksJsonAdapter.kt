/*
 * Converts Hooks to and from a JSON object whose only known key is default. Other keys are
 * skipped, and an absent default leaves defaultUrl null instead of failing.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes Hooks; unknown keys are skipped.
 */
class HooksJsonAdapter(moshi: Moshi) : JsonAdapter<Hooks>() {
  private val options: JsonReader.Options = JsonReader.Options.of("default")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)

  override fun fromJson(reader: JsonReader): Hooks {
    var defaultUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The value is stored without a null check, unlike the required fields in the other
        // adapters.
        0 -> defaultUrl = stringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Hooks(
        defaultUrl = defaultUrl
    )
  }

  override fun toJson(writer: JsonWriter, value_: Hooks?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The default key is written on every call, whatever defaultUrl holds.
    writer.name("default")
    stringAdapter.toJson(writer, value_.defaultUrl)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Hooks)"
}
