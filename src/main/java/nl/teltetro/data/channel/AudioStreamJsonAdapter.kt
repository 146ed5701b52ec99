/*
 * Reads and writes AudioStream as a JSON object with the keys source and extra, using one String
 * adapter from Moshi for each key. fromJson gathers values in any key order and builds the object
 * after endObject, so source is required while extra may be absent or null.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AudioStreamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AudioStream>() {

    private val options: JsonReader.Options = JsonReader.Options.of("source", "extra")
    private val sourceAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "source")
    private val extraAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "extra")

    /**
     * 33 is the exact length of GeneratedJsonAdapter(AudioStream): 21 + 11 + 1 characters.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("AudioStream").append(')')
    }

    override fun fromJson(reader: JsonReader): AudioStream {
        var source: String? = null
        var extra: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> source = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source", "source", reader)
                // Unlike source, extra has no null check, so an explicit null or an absent key
                // both leave it null in the result.
                1 -> extra = extraAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AudioStream(
                source = source ?: throw Util.missingProperty("source", "source", reader),
                extra = extra
        )
    }

    override fun toJson(writer: JsonWriter, value_: AudioStream?) {
        // Null input is rejected here, and callers that need null wrap this adapter with
        // nullSafe(), which handles null before this method runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source")
        sourceAdapter.toJson(writer, value_.source)
        writer.name("extra")
        extraAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }
}
