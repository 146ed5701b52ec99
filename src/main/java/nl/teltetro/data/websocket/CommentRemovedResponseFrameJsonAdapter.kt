/*
 * Converts CommentRemovedResponseFrame to and from JSON objects with the keys station, entity,
 * action, data and ids. The comment property is stored under the key data, so error messages give
 * both names. fromJson reads keys in any order and skips unknown ones, and the four constructor
 * values must be present and non-null. ids is not a constructor parameter, so it is assigned after
 * the object is built.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import nl.teltetro.data.comments.CommentRemovedResponse

class CommentRemovedResponseFrameJsonAdapter(moshi: Moshi) : JsonAdapter<CommentRemovedResponseFrame>() {
    /**
     * The position of each name is the index selectName returns in fromJson, and ids comes last
     * because it is not a constructor parameter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("station",
            "entity", "action", "data", "ids")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "station")

    /**
     * The property name passed is "comment", matching the Kotlin property rather than the JSON key
     * "data".
     */
    private val commentAdapter: JsonAdapter<CommentRemovedResponse> = moshi.adapter(CommentRemovedResponse::class.java, emptySet(), "comment")

    /**
     * Types.newParameterizedType builds List<Integer> so Moshi can choose an element adapter; the
     * boxed Int is used because a generic argument cannot be primitive.
     */
    private val idsAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "ids")

    override fun toJson(writer: JsonWriter, value_: CommentRemovedResponseFrame?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        this.stringAdapter.toJson(writer, value_.station)
        writer.name("entity")
        this.stringAdapter.toJson(writer, value_.entity)
        writer.name("action")
        this.stringAdapter.toJson(writer, value_.action)
        writer.name("data")
        this.commentAdapter.toJson(writer, value_.comment)
        writer.name("ids")
        // ids is written every time, even though fromJson treats it as optional.
        this.idsAdapter.toJson(writer, value_.ids)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CommentRemovedResponseFrame {
        var station: String? = null
        var entity: String? = null
        var action: String? = null
        var comment: CommentRemovedResponse? = null
        var ids: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    station = this.stringAdapter.fromJson(reader)
                    if (station == null) {
                        throw Util.unexpectedNull("station", "station", reader)
                    }
                }
                1 -> {
                    entity = this.stringAdapter.fromJson(reader)
                    if (entity == null) {
                        throw Util.unexpectedNull("entity", "entity", reader)
                    }
                }
                2 -> {
                    action = this.stringAdapter.fromJson(reader)
                    if (action == null) {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                }
                3 -> {
                    comment = this.commentAdapter.fromJson(reader)
                    if (comment == null) {
                        // The first argument is the property name and the second is the JSON key.
                        throw Util.unexpectedNull("comment", "data", reader)
                    }
                }
                4 -> {
                    ids = this.idsAdapter.fromJson(reader)
                    // An explicit null for ids fails, while a missing ids key is allowed.
                    if (ids == null) {
                        throw Util.unexpectedNull("ids", "ids", reader)
                    }
                }
            }
        }
        reader.endObject()
        // All constructor parameters are required, so no mask is kept and the plain constructor is
        // always used.
        return CommentRemovedResponseFrame(
                station ?: throw Util.missingProperty("station", "station",
                        reader),
                entity ?: throw Util.missingProperty("entity", "entity",
                        reader),
                action ?: throw Util.missingProperty("action", "action",
                        reader),
                comment ?: throw Util.missingProperty("comment", "data",
                        reader)
        ).apply {
            // If the ids key was absent, the value that the new object already holds is kept.
            this.ids = ids ?: this.ids
        }
    }

    override fun toString(): String {
        return buildString(49) {
            append("GeneratedJsonAdapter(")
            append("CommentRemovedResponseFrame")
            append(')')
        }
    }
}
