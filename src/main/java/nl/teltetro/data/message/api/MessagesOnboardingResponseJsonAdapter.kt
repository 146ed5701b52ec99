/*
 * Reads and writes MessagesOnboardingResponse as a JSON object with the keys type,
 * published_start, published_stop, color and data. fromJson collects each known key into a
 * nullable local and skips unknown keys. It builds the response only once the object closes, so
 * key order does not matter. A JSON null throws at its key, and an absent key throws after the
 * object closes; toJson always writes all five keys in one fixed order.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import nl.teltetro.data.channel.Color

internal class MessagesOnboardingResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<MessagesOnboardingResponse>() {
  /**
   * The position of each name here is the index matched in fromJson's when, so reordering this
   * list without changing the branches would send values to the wrong fields.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("type", "published_start", "published_stop", "color", "data")

  private val typeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

  /**
   * One long adapter serves both published_start and published_stop, so giving either timestamp a
   * different type needs a separate adapter.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "publishedStart")

  private val colorAdapter: JsonAdapter<Color> = moshi.adapter(Color::class.java,
      emptySet(), "color")

  private val dataAdapter: JsonAdapter<MessagesOnboardingData> =
      moshi.adapter(MessagesOnboardingData::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): MessagesOnboardingResponse {
    reader.beginObject()
    var type: String? = null
    var publishedStart: Long? = null
    var publishedStop: Long? = null
    var color: Color? = null
    var data: MessagesOnboardingData? = null
    while (reader.hasNext()) {
      // For example, {"color":…,"type":"x","extra":1,…} reads color at index 3 and type at 0, and
      // skips "extra" through -1.
      when (reader.selectName(options)) {
        0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        // published_start
        1 -> publishedStart = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedStart",
            "published_start", reader)
        // published_stop
        2 -> publishedStop = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedStop",
            "published_stop", reader)
        // color
        3 -> color = colorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color",
            reader)
        4 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
        -1 -> {
          // The name and its value must both be consumed, or the next hasNext/selectName would
          // start in the middle of the skipped entry.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The locals stay null until their key is seen, so missing keys are caught here; an object
    // lacking published_stop throws, naming publishedStop and published_stop.
    return MessagesOnboardingResponse(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        publishedStart = publishedStart
            ?: throw Util.missingProperty("publishedStart", "published_start", reader),
        publishedStop = publishedStop
            ?: throw Util.missingProperty("publishedStop", "published_stop", reader),
        color = color ?: throw Util.missingProperty("color", "color", reader),
        data = data ?: throw Util.missingProperty("data_", "data", reader))
  }

  /**
   * A null value throws here; callers that must write null need to use the nullSafe() wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: MessagesOnboardingResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("published_start")
    longAdapter.toJson(writer, value_.publishedStart)
    writer.name("published_stop")
    longAdapter.toJson(writer, value_.publishedStop)
    writer.name("color")
    colorAdapter.toJson(writer, value_.color)
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  /**
   * 48 = 21 + 26 + 1, the exact length of the built string.
   */
  override fun toString(): String = buildString(48) {
    append("GeneratedJsonAdapter(").append("MessagesOnboardingResponse").append(')')
  }
}
