/*
 * Reads and writes Item objects as JSON through Moshi. fromJson walks the object's keys once,
 * stores each known value in a local variable and skips unknown keys. It builds the Item only
 * after the object is closed. toJson writes all six fields in a fixed order. The name list in
 * options and the when branches in fromJson must stay in the same order.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class ItemJsonAdapter(moshi: Moshi) : JsonAdapter<Item>() {
  /**
   * selectName returns a key's position in this list, so "hour" gives 4 and "hour_pos" gives 5.
   * Reordering the list without the when branches would send values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "type",
      "duration", "teaser", "hour", "hour_pos")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * The primitive Int type is requested here, so duration, hour and hourPos all share this one
   * adapter.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "duration")

  override fun toString(): String = "GeneratedJsonAdapter(Item)"

  override fun fromJson(reader: JsonReader): Item {
    reader.beginObject()

    var title: String? = null
    var type: String? = null
    var duration: Int? = null
    var teaser: String? = null
    var hour: Int? = null
    var hourPos: Int? = null
    while (reader.hasNext()) {
      // A key that is not in options yields -1. If a key appears twice, the later value overwrites
      // the earlier one.
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected at once, naming both the Kotlin property and the JSON
        // key, because every Item field is non-null.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "title", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "type", reader)
        2 -> duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
            "duration", reader)
        3 -> teaser = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teaser",
            "teaser", reader)
        4 -> hour = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hour", "hour",
            reader)
        5 -> hourPos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hourPos",
            "hour_pos", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject must run before the build step so that the reader is positioned after the closing
    // brace.
    reader.endObject()
    // Any field still null here never appeared in the input, so the first absent one raises
    // missingProperty. For example, an object without "teaser" fails at that argument.
    return Item(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
        teaser = teaser ?: throw Util.missingProperty("teaser", "teaser", reader),
        hour = hour ?: throw Util.missingProperty("hour", "hour", reader),
        hourPos = hourPos ?: throw Util.missingProperty("hourPos", "hour_pos", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Item?) {
    // A null Item cannot be written, so callers that need to write one must wrap this adapter with
    // nullSafe().
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_!!.title)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.name("teaser")
    stringAdapter.toJson(writer, value_.teaser)
    writer.name("hour")
    intAdapter.toJson(writer, value_.hour)
    writer.name("hour_pos")
    intAdapter.toJson(writer, value_.hourPos)
    writer.endObject()
  }
}
