/*
 * Reads and writes CommentItemResponse JSON objects through Moshi. Each property gets its own
 * delegate adapter, built once in the constructor. fromJson matches keys against the options table
 * and parses values into nullable locals. It then checks that id, from, commentedAt and contentId
 * were all present before constructing the object. Replies are parsed as a list whose elements go
 * back through Moshi's adapter for CommentItemResponse, so nested replies are read recursively.
 * toJson writes all seven keys in declaration order.
 */
package nl.teltetro.data.comments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.message.api.MediaResponse
import java.util.Date

class CommentItemResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CommentItemResponse>() {
    /**
     * Position in this list is the index selectName returns, so reordering the keys means
     * reordering the when branches in fromJson too.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "from", "commentedAt", "contentId", "text", "replies", "media"
        )
    private val idAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "id")
    private val fromAdapter: JsonAdapter<CommentFrom> =
        moshi.adapter(CommentFrom::class.java, emptySet(), "from")
    /**
     * Date is not a Moshi built-in type, so the Moshi instance passed in must supply an adapter
     * for it.
     */
    private val commentedAtAdapter: JsonAdapter<Date> =
        moshi.adapter(
            Date::class.java, emptySet(),
            "commentedAt"
        )
    private val contentIdAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "contentId")
    private val textAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "text")
    /**
     * This is requested as a parameterized list type so that Moshi builds a collection adapter
     * around the CommentItemResponse element adapter.
     */
    private val repliesAdapter: JsonAdapter<List<CommentItemResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, CommentItemResponse::class.java
            ), emptySet(), "replies"
        )
    private val mediaAdapter: JsonAdapter<MediaResponse> =
        moshi.adapter(
            MediaResponse::class.java, emptySet(),
            "media"
        )

    override fun toString(): String {
        val sb = StringBuilder(41)
        sb.append("GeneratedJsonAdapter(").append("CommentItemResponse").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): CommentItemResponse {
        reader.beginObject()
        var id: Long? = null
        var from: CommentFrom? = null
        var commentedAt: Date? = null
        var contentId: Int? = null
        var text: String? = null
        var replies: List<CommentItemResponse>? = null
        var media: MediaResponse? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required fields reject an explicit JSON null immediately; a key that never
                // appears is a separate case, reported after the loop.
                0 ->
                    id = idAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)

                1 ->
                    from = fromAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("from", "from", reader)

                2 ->
                    commentedAt = commentedAtAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "commentedAt",
                            "commentedAt",
                            reader
                        )

                3 ->
                    contentId = contentIdAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("contentId", "contentId", reader)

                // text, replies and media accept either absence or null, and stay null in the
                // result.
                4 -> text = textAdapter.fromJson(reader)
                5 -> replies = repliesAdapter.fromJson(reader)
                6 -> media = mediaAdapter.fromJson(reader)
                -1 -> {
                    // unknown key: skip its name and value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":5,"from":{"name":"x"},"commentedAt":…,"contentId":7} builds a comment
        // with null text, replies and media. Dropping contentId instead throws a missing-property
        // error that names contentId.
        return CommentItemResponse(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            from = from
                ?: throw Util.missingProperty("from", "from", reader),
            commentedAt = commentedAt ?: throw Util.missingProperty(
                "commentedAt",
                "commentedAt", reader
            ),
            contentId = contentId
                ?: throw Util.missingProperty("contentId", "contentId", reader),
            text = text,
            replies = replies,
            media = media
        )
    }

    /**
     * Null is rejected only for the whole value; nullable fields are handed to their adapters as
     * they are.
     */
    override fun toJson(writer: JsonWriter, value_: CommentItemResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("from")
        fromAdapter.toJson(writer, value_.from)
        writer.name("commentedAt")
        commentedAtAdapter.toJson(writer, value_.commentedAt)
        writer.name("contentId")
        contentIdAdapter.toJson(writer, value_.contentId)
        writer.name("text")
        textAdapter.toJson(writer, value_.text)
        writer.name("replies")
        repliesAdapter.toJson(writer, value_.replies)
        writer.name("media")
        mediaAdapter.toJson(writer, value_.media)
        writer.endObject()
    }
}
