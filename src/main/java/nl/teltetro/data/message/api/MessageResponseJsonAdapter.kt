/*
 * Converts MessageResponse to and from JSON with Moshi. The list adapter is built from a
 * parameterized List type, so each element is read through Moshi's adapter for
 * MessageItemResponse, and the count goes through Moshi's Int adapter. fromJson collects both
 * values by key index and skips unknown keys. It throws if either value is null or absent. toJson
 * writes messages first, then the count.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MessageResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("messages",
      "unread_messages_count")

  /**
   * Types.newParameterizedType keeps the element type, which a lookup with a plain
   * List::class.java would lose.
   */
  private val listOfMessageItemResponseAdapter: JsonAdapter<List<MessageItemResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MessageItemResponse::class.java),
      emptySet(), "messages")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "unreadMessagesCount")

  public override fun fromJson(reader: JsonReader): MessageResponse {
    var messages: List<MessageItemResponse>? = null
    var unreadMessagesCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> messages = listOfMessageItemResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("messages", "messages", reader)
        // An explicit null count is rejected here instead of being treated as 0.
        1 -> unreadMessagesCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "unreadMessagesCount", "unread_messages_count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessageResponse(
        messages = messages ?: throw Util.missingProperty("messages", "messages", reader),
        unreadMessagesCount = unreadMessagesCount ?: throw Util.missingProperty("unreadMessagesCount", "unread_messages_count", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MessageResponse?): Unit {
    requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("messages")
    listOfMessageItemResponseAdapter.toJson(writer, value_.messages)
    writer.name("unread_messages_count")
    intAdapter.toJson(writer, value_.unreadMessagesCount)
    writer.endObject()
  }

  /**
   * Capacity 37 equals 21 prefix characters, 15 for "MessageResponse" and 1 closing parenthesis.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MessageResponse").append(')')
  }
}
