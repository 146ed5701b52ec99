/*
 * Converts Song to and from JSON objects by hand, using value adapters taken from the Moshi
 * instance when the adapter is built. fromJson matches each key by index and stores it in a local.
 * It checks required fields both as the keys are read and after the object ends. toJson writes all
 * five keys in a fixed order.
 */
package nl.teltetro.data.mgp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SongJsonAdapter(moshi: Moshi) : JsonAdapter<Song>() {
    /**
     * selectName returns a key's position in this list, so the indices 0 to 4 in fromJson must
     * keep this order.
     */
    private val options = JsonReader.Options.of(
        "id", "title", "artist", "image_hash", "score"
    )
    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "title")
    private val stringAdapter1 = moshi.adapter<String?>(String::class.java, emptySet(), "imageHash")
    private val scoreAdapter = moshi.adapter<Score>(Score::class.java, emptySet(), "score")

    override fun fromJson(reader: JsonReader): Song {
        var id: Long? = null
        var title: String? = null
        var artist: String? = null
        var imageHash: String? = null
        var score: Score? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key fails at once, with the reader's path in the
                // error; a repeated key overwrites the earlier value.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> artist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artist", "artist", reader)
                // There is no null check, so a null or absent image_hash leaves imageHash null.
                3 -> imageHash = stringAdapter1.fromJson(reader)
                4 -> score = scoreAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    // An unmatched key is consumed before its value, nested or not, so the loop
                    // stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null; these checks run after endObject, so
        // the whole object has been read before failing.
        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (title == null) throw Util.missingProperty("title", "title", reader)
        if (artist == null) throw Util.missingProperty("artist", "artist", reader)
        if (score == null) throw Util.missingProperty("score", "score", reader)

        return Song(
            id, title, artist, imageHash, score
        )
    }

    override fun toJson(writer: JsonWriter, value: Song?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as options.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("artist")
        stringAdapter.toJson(writer, value.artist)
        writer.name("image_hash")
        stringAdapter1.toJson(writer, value.imageHash)
        writer.name("score")
        scoreAdapter.toJson(writer, value.score)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "Song" + ")"
    }
}
