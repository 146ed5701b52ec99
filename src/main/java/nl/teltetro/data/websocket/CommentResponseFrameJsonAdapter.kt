/*
 * Converts comment response frames between JSON and CommentResponseFrame. fromJson walks the
 * object once, matches each key by its index in options, and decodes it with one of three delegate
 * adapters taken from the Moshi instance at construction. toJson writes the same five keys in a
 * fixed order. The JSON key "data" holds the comment object.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.comments.CommentItemResponse

class CommentResponseFrameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CommentResponseFrame>() {
    /**
     * The key order here fixes the indices that selectName returns in fromJson, so reordering this
     * list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("station", "entity",
        "action", "data", "ids")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "station")

    private val commentAdapter: JsonAdapter<CommentItemResponse> = moshi.adapter(CommentItemResponse::class.java,
        emptySet(), "comment")

    /**
     * Ids are read as a list of boxed Integers, because a generic List type argument cannot be the
     * primitive int.
     */
    private val idsAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(), "ids")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CommentResponseFrame").append(')') }

    /**
     * A required key that is present with a null value throws unexpectedNull at once. A required
     * key that is absent throws missingProperty only after the object ends. For example, a frame
     * with station, entity and action but no data key fails on comment.
     */
    override fun fromJson(reader: JsonReader): CommentResponseFrame {
        var station: String? = null
        var entity: String? = null
        var action: String? = null
        var comment: CommentItemResponse? = null
        var ids: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> station = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("station",
                    "station", reader)
                1 -> entity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entity",
                    "entity", reader)
                2 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                    "action", reader)
                3 -> comment = commentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment",
                    "data", reader)
                4 -> ids = idsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ids",
                    "ids", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CommentResponseFrame(
            station = station ?: throw Util.missingProperty("station", "station", reader),
            entity = entity ?: throw Util.missingProperty("entity", "entity", reader),
            action = action ?: throw Util.missingProperty("action", "action", reader),
            comment = comment ?: throw Util.missingProperty("comment", "data", reader)
        ).apply {
            // Ids are optional: when the key is absent, the frame keeps whatever ids value its own
            // initializer gave it instead of taking null.
            this.ids = ids ?: this.ids
        }
    }

    /**
     * Every property is written, including ids, even for a frame that was read without an ids key.
     */
    override fun toJson(writer: JsonWriter, value_: CommentResponseFrame?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        stringAdapter.toJson(writer, value_.station)
        writer.name("entity")
        stringAdapter.toJson(writer, value_.entity)
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("data")
        commentAdapter.toJson(writer, value_.comment)
        writer.name("ids")
        idsAdapter.toJson(writer, value_.ids)
        writer.endObject()
    }
}
