/*
 * Reads and writes CommentResponse as a JSON object with the keys comments, totalCount and
 * pagination. Each value goes through its own adapter, obtained from Moshi at construction.
 * Comment items and Pagination therefore use whatever adapters Moshi has registered for them.
 * Reading accepts the keys in any order and skips unknown ones, but all three must be present and
 * non-null.
 */
package nl.teltetro.data.comments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import nl.teltetro.data.timeline.Pagination

class CommentResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CommentResponse>() {
  /**
   * Positions here match the when branches in fromJson: 0 is comments, 1 is totalCount and 2 is
   * pagination.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("comments", "totalCount", "pagination")

  /**
   * The type is built as List<CommentItemResponse> through Types so that Moshi keeps the element
   * type, which the bare List class would lose.
   */
  private val commentsAdapter: JsonAdapter<List<CommentItemResponse>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, CommentItemResponse::class.java),
      emptySet(), "comments")

  private val totalCountAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "totalCount")

  private val paginationAdapter: JsonAdapter<Pagination> = moshi.adapter<Pagination>(Pagination::class.java,
      emptySet(), "pagination")

  override fun toString(): String = "GeneratedJsonAdapter(${"CommentResponse"})"

  override fun fromJson(reader: JsonReader): CommentResponse {
    var comments: List<CommentItemResponse>? = null
    var totalCount: Int? = null
    var pagination: Pagination? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For example, {"totalCount":3,"extra":1} selects 1 for totalCount and -1 for extra, and the
      // extra value is skipped whole.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown key: skip its name and value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> comments = commentsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comments", "comments",
            reader)
        1 -> totalCount = totalCountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCount",
            "totalCount", reader)
        2 -> pagination = paginationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pagination", "pagination",
            reader)
        else -> Unit
      }
    }
    reader.endObject()
    // Missing keys are reported here with both the Kotlin property name and the JSON key.
    return CommentResponse(
        comments = comments ?: throw Util.missingProperty("comments", "comments", reader),
        totalCount = totalCount ?: throw Util.missingProperty("totalCount", "totalCount", reader),
        pagination = pagination ?: throw Util.missingProperty("pagination", "pagination", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CommentResponse?) {
    if (value_ == null) throw NullPointerException(
        "value_ was null! Wrap in .nullSafe() to write nullable values.")

    // Keys are always written in the same order as the options list.
    writer.beginObject()
    writer.name("comments")
    commentsAdapter.toJson(writer, value_.comments)
    writer.name("totalCount")
    totalCountAdapter.toJson(writer, value_.totalCount)
    writer.name("pagination")
    paginationAdapter.toJson(writer, value_.pagination)
    writer.endObject()
  }
}
