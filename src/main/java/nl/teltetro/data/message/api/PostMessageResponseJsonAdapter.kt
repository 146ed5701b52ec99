/*
 * Reads and writes PostMessageResponse as a JSON object. The keys id, sent_at and type are
 * required and throw when null or absent. The keys message, media_url and thumb_url are left null
 * when absent or null. Unknown keys are skipped, key order is free, and toJson writes all six keys
 * in one fixed order.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

internal class PostMessageResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<PostMessageResponse>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "sent_at", "type", "message", "media_url", "thumb_url")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Moshi has no built-in adapter for java.util.Date, so the Moshi instance passed in must have
   * one registered or constructing this adapter throws.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "sentAt")

  /**
   * A type string is decoded through MessageType's JSON names; for example, "reply" becomes REPLY.
   */
  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  /**
   * One String adapter serves all three optional text fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  override fun fromJson(reader: JsonReader): PostMessageResponse {
    reader.beginObject()
    var id: Long? = null
    var sentAt: Date? = null
    var type: MessageType? = null
    var message: String? = null
    var mediaUrl: String? = null
    var thumbUrl: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          sentAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentAt",
              "sent_at", reader)
        }
        2 -> {
          type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        // There is no null check here, so a JSON null or a missing key leaves message null and it
        // goes straight to the constructor.
        3 -> message = stringAdapter.fromJson(reader)
        4 -> mediaUrl = stringAdapter.fromJson(reader)
        5 -> thumbUrl = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only id, sentAt and type are checked for absence; for example, a body with just id and type
    // throws, naming sentAt and sent_at.
    return PostMessageResponse(id = id ?: throw Util.missingProperty("id", "id", reader),
        sentAt = sentAt ?: throw Util.missingProperty("sentAt", "sent_at", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        message = message, mediaUrl = mediaUrl, thumbUrl = thumbUrl)
  }

  /**
   * A null value throws; writing null requires the nullSafe() wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: PostMessageResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("sent_at")
    dateAdapter.toJson(writer, value_.sentAt)
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("message")
    // A null message is passed to the string adapter as null, and whether the "message" key then
    // appears depends on the writer's serializeNulls setting.
    stringAdapter.toJson(writer, value_.message)
    writer.name("media_url")
    stringAdapter.toJson(writer, value_.mediaUrl)
    writer.name("thumb_url")
    stringAdapter.toJson(writer, value_.thumbUrl)
    writer.endObject()
  }

  /**
   * 41 = 21 + 19 + 1, the exact length of the built string.
   */
  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("PostMessageResponse").append(')')
  }
}
