/*
 * Converts CommentRemovedResponse to and from a JSON object with the keys content_id and id,
 * passing each number to a primitive adapter from Moshi. Reading accepts the keys in any order and
 * skips unknown keys. It throws when either key is missing or holds null. Writing always emits
 * both keys.
 */
package nl.teltetro.data.comments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommentRemovedResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CommentRemovedResponse>() {
  /**
   * The index order matters: selectName returns 0 for content_id and 1 for id, which matches the
   * when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content_id", "id")

  private val contentIdAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
      Int::class.javaPrimitiveType,
      emptySet(),
      "contentId"
    )

  private val idAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
      Long::class.javaPrimitiveType,
      emptySet(),
      "id"
    )

  override fun toString(): String = "GeneratedJsonAdapter(${"CommentRemovedResponse"})"

  override fun fromJson(reader: JsonReader): CommentRemovedResponse {
    var contentId: Int? = null
    var id: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown key: skip its name and value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> contentId = contentIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("contentId", "content_id", reader)
        1 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        else -> Unit
      }
    }
    reader.endObject()
    // A key seen twice keeps its last value. A key never seen throws missingProperty here, after
    // the whole object has been read.
    return CommentRemovedResponse(
        contentId = contentId ?: throw Util.missingProperty("contentId", "content_id", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
      )
  }

  override fun toJson(writer: JsonWriter, value_: CommentRemovedResponse?) {
    // Null is rejected rather than written as JSON null.
    if (value_ == null) throw NullPointerException(
        "value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("content_id")
    contentIdAdapter.toJson(writer, value_.contentId)
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
