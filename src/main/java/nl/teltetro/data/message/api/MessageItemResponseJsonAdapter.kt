/*
 * Converts MessageItemResponse to and from a JSON object with Moshi. The constructor fetches one
 * delegate adapter per property type from the given Moshi. fromJson walks the object's keys,
 * matches each one by index against a fixed options list, and hands its value to the matching
 * delegate. Required values stay in nullable locals until the closing brace, so a missing key is
 * only detected when the object is built. toJson writes the six keys back in the same fixed order,
 * each through its delegate.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

@Suppress("DEPRECATION")
public class MessageItemResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageItemResponse>() {
  /**
   * The order of the names matters: selectName returns the position used by the when branches in
   * fromJson, so "uuid" is 0 and "from" is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "sent_at", "type",
      "message", "media", "from")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "sentAt")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableMediaResponseAdapter: JsonAdapter<MediaResponse?> =
      moshi.adapter(MediaResponse::class.java, emptySet(), "media")

  private val nullableMessageFromResponseAdapter: JsonAdapter<MessageFromResponse?> =
      moshi.adapter(MessageFromResponse::class.java, emptySet(), "from")

  public override fun fromJson(reader: JsonReader): MessageItemResponse {
    var id: String? = null
    var sentAt: Date? = null
    var type: MessageType? = null
    var message: String? = null
    var media: MediaResponse? = null
    var from: MessageFromResponse? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key fails here at once with unexpectedNull, while
        // an absent key is caught later by missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "uuid",
            reader)
        1 -> sentAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentAt", "sent_at",
            reader)
        2 -> type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        // Optional keys accept null, and if a key appears twice the later value overwrites the
        // earlier one.
        3 -> message = nullableStringAdapter.fromJson(reader)
        4 -> media = nullableMediaResponseAdapter.fromJson(reader)
        5 -> from = nullableMessageFromResponseAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Values are checked in declaration order, so when several required keys are absent the error
    // names id first.
    return MessageItemResponse(
        id = id ?: throw Util.missingProperty("id", "uuid", reader),
        sentAt = sentAt ?: throw Util.missingProperty("sentAt", "sent_at", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        message = message,
        media = media,
        from = from
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MessageItemResponse?): Unit {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value_.id)
    writer.name("sent_at")
    dateAdapter.toJson(writer, value_.sentAt)
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("media")
    nullableMediaResponseAdapter.toJson(writer, value_.media)
    writer.name("from")
    nullableMessageFromResponseAdapter.toJson(writer, value_.from)
    writer.endObject()
  }

  /**
   * Capacity 41 equals the length of the result: 21 characters of prefix, 19 of the class name and
   * 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MessageItemResponse").append(')')
  }
}
