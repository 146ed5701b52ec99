/*
 * Converts CommentFrom to and from JSON objects with Moshi. The constructor builds one key-options
 * table and one delegate adapter per property. fromJson walks the object's keys, matches each
 * against the table, and collects the values in locals before building the data class. toJson
 * writes all three keys in a fixed order. Only name is required when reading.
 */
package nl.teltetro.data.comments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommentFromJsonAdapter(moshi: Moshi) : JsonAdapter<CommentFrom>() {
    /**
     * Key order here fixes the indices that selectName returns, and the when branches in fromJson
     * rely on those indices.
     */
    private val options =
        JsonReader.Options.of(
            "name", "image", "profileId"
        )

    private val nameAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(), "name"
        )

    private val imageAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(), "image"
        )

    private val profileIdAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType, emptySet(),
            "profileId"
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CommentFrom" + ')'
    }

    override fun fromJson(reader: JsonReader): CommentFrom {
        var name: String? = null
        var image: String? = null
        var profileId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for name fails at once, while an absent name fails after the
                // loop as a missing property.
                0 -> name = nameAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "name", "name", reader
                    )
                1 -> image = imageAdapter.fromJson(reader)
                2 -> profileId = profileIdAdapter.fromJson(reader)
                -1 -> {
                    // unknown key: skip its name and value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"name":"x","extra":1} skips extra and yields CommentFrom("x", null, null),
        // since an absent or null image or profileId stays null.
        return CommentFrom(
            name = name ?: throw Util.missingProperty(
                "name", "name", reader
            ), image = image, profileId = profileId
        )
    }

    override fun toJson(writer: JsonWriter, value_: CommentFrom?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value_.name)
        writer.name("image")
        imageAdapter.toJson(writer, value_.image)
        writer.name("profileId")
        profileIdAdapter.toJson(writer, value_.profileId)
        writer.endObject()
    }
}
