/*
 * Reads and writes a Video JSON object with Moshi, accepting only "source" and "extra" and
 * skipping any other key. Source is required: an explicit null throws during reading, and an
 * absent key throws after the object closes. Extra may be missing or null.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoJsonAdapter(moshi: Moshi) : JsonAdapter<Video>() {

  private val options: JsonReader.Options = JsonReader.Options.of("source", "extra")

  private val sourceAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "source")

  private val extraAdapter: JsonAdapter<Extra?> = moshi.adapter(Extra::class.java, emptySet(), "extra")

  override fun toString(): String = "GeneratedJsonAdapter(Video)"

  override fun fromJson(reader: JsonReader): Video {
    reader.beginObject()
    var source: String? = null
    var extra: Extra? = null
    while (reader.hasNext()) {
      // Index 0 is "source" and 1 is "extra", following the order given in options.
      when (reader.selectName(options)) {
        0 -> source = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source", reader)
        1 -> extra = extraAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Video(
        source = source ?: throw Util.missingProperty("source", "source", reader),
        extra = extra
    )
  }

  override fun toJson(writer: JsonWriter, value: Video?) {
    if (value == null) {
      // Writing a null Video is rejected unless the adapter is wrapped with nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("source")
    sourceAdapter.toJson(writer, value.source)
    writer.name("extra")
    extraAdapter.toJson(writer, value.extra)
    writer.endObject()
  }
}
