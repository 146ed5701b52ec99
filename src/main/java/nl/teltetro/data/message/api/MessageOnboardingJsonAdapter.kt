/*
 * Reads and writes MessageOnboarding as a JSON object through Moshi. The content string and the
 * sender go through delegate adapters that are looked up once in the constructor. fromJson matches
 * keys by index against the options list and skips unknown keys together with their values. It
 * builds the object only after the closing brace and fails if either key is missing or null.
 * toJson writes content, then from.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MessageOnboardingJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageOnboarding>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content", "from")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "content")

  private val nullableMessageFromResponseAdapter: JsonAdapter<MessageFromResponse?> =
      moshi.adapter(MessageFromResponse::class.java, emptySet(), "from")

  public override fun fromJson(reader: JsonReader): MessageOnboarding {
    var content: String? = null
    var from: MessageFromResponse? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        // The sender adapter is typed as nullable, but a null here is still rejected, so from must
        // be a JSON object.
        1 -> from = nullableMessageFromResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("from", "from", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessageOnboarding(
        content = content ?: throw Util.missingProperty("content", "content", reader),
        from = from ?: throw Util.missingProperty("from", "from", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MessageOnboarding?): Unit {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("from")
    nullableMessageFromResponseAdapter.toJson(writer, value_.from)
    writer.endObject()
  }

  /**
   * Capacity 39 equals the length of the result: 21 prefix characters, 17 of the name and 1
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("MessageOnboarding").append(')')
  }
}
