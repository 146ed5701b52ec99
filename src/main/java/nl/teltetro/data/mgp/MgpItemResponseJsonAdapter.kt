/*
 * Reads and writes MgpItemResponse as a JSON object with ten keys. Each field type gets a delegate
 * adapter from the Moshi instance at construction. fromJson routes every key to the matching
 * delegate by its index in options and skips unknown keys. Only state and running are required,
 * while the other eight fields stay null when their key is missing or holds null.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.helper.moshi.HexColor
import nl.teltetro.data.timeline.Images

class MgpItemResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MgpItemResponse>() {
  /**
   * Position in this list is the number selectName returns below; for example, total_time is index
   * 3, so a total_time key lands in branch 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "state", "running",
      "total_time", "time_left", "won_idx", "songs", "button_color", "messages", "images")

  /**
   * One nullable Long adapter is shared by id, total_time and time_left.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val mgpStateAdapter: JsonAdapter<MgpPhase> = moshi.adapter(MgpPhase::class.java,
      emptySet(), "state")

  /**
   * Boolean is requested as a primitive class here; since running is required, fromJson still
   * rejects a null result from it.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "running")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "won_idx")

  private val songsAdapter: JsonAdapter<List<Song>?> = moshi.adapter(Types.newParameterizedType(
      List::class.java, Song::class.java), emptySet(), "songs")

  // The qualifier on this field is read back by name to build the adapter.
  @field:HexColor
  private val nullableIntAtHexColorAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, Types.getFieldJsonQualifierAnnotations(MgpItemResponseJsonAdapter::class.java, "nullableIntAtHexColorAdapter"), "buttonColor")

  private val messagesAdapter: JsonAdapter<Messages?> = moshi.adapter(Messages::class.java,
      emptySet(), "messages")

  private val imagesAdapter: JsonAdapter<Images?> = moshi.adapter(Images::class.java, emptySet(),
      "images")

  override fun fromJson(reader: JsonReader): MgpItemResponse {
    reader.beginObject()
    var id: Long? = null
    var state: MgpPhase? = null
    var running: Boolean? = null
    var total_time: Long? = null
    var time_left: Long? = null
    var won_idx: Int? = null
    var songs: List<Song>? = null
    var buttonColor: Int? = null
    var messages: Messages? = null
    var images: Images? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Optional keys take the delegate's result as is, so an explicit null and a missing key
        // both leave the field null.
        0 -> id = longAdapter.fromJson(reader)
        // state and running reject a present null at once via unexpectedNull; their absence is
        // caught only after endObject.
        1 -> state = mgpStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state",
            reader)
        2 -> running = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("running",
            "running", reader)
        3 -> total_time = longAdapter.fromJson(reader)
        4 -> time_left = longAdapter.fromJson(reader)
        5 -> won_idx = nullableIntAdapter.fromJson(reader)
        6 -> songs = songsAdapter.fromJson(reader)
        // buttonColor is decoded by the adapter registered for the HexColor qualifier, not by the
        // plain Int adapter used for won_idx.
        7 -> buttonColor = nullableIntAtHexColorAdapter.fromJson(reader)
        8 -> messages = messagesAdapter.fromJson(reader)
        9 -> images = imagesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Construction waits until the whole object is read, so keys may arrive in any order; a
    // repeated key overwrites the earlier value.
    return MgpItemResponse(
        id = id,
        state = state ?: throw Util.missingProperty("state", "state", reader),
        running = running ?: throw Util.missingProperty("running", "running", reader),
        total_time = total_time,
        time_left = time_left,
        won_idx = won_idx,
        songs = songs,
        buttonColor = buttonColor,
        messages = messages,
        images = images
        )
  }

  /**
   * Writes every field in the same order as options, through the same delegate used to read it.
   */
  override fun toJson(writer: JsonWriter, value: MgpItemResponse?) {
    requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("state")
    mgpStateAdapter.toJson(writer, value.state)
    writer.name("running")
    booleanAdapter.toJson(writer, value.running)
    writer.name("total_time")
    longAdapter.toJson(writer, value.total_time)
    writer.name("time_left")
    longAdapter.toJson(writer, value.time_left)
    writer.name("won_idx")
    nullableIntAdapter.toJson(writer, value.won_idx)
    writer.name("songs")
    songsAdapter.toJson(writer, value.songs)
    writer.name("button_color")
    nullableIntAtHexColorAdapter.toJson(writer, value.buttonColor)
    writer.name("messages")
    messagesAdapter.toJson(writer, value.messages)
    writer.name("images")
    imagesAdapter.toJson(writer, value.images)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("MgpItemResponse").append(')')
  }
}
