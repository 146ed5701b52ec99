/*
 * Converts between JSON objects and Source values, using one shared string adapter for all four
 * fields. fromJson reads the object in a single pass, matches each key by index against a fixed
 * name table, skips unknown keys, and builds the Source after the object is closed. No field is
 * required. toJson writes all four keys in a fixed order.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SourceJsonAdapter(moshi: Moshi) : JsonAdapter<Source>() {

    /**
     * The index of each name here is the case number used in fromJson, for example "video" gives
     * 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("high", "low", "video", "live")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "high")

    override fun toString(): String {
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Source").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Source {
        var high: String? = null
        var low: String? = null
        var video: String? = null
        var live: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(this.options)) {
                // Unknown name: skip it together with its value.
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> high = this.stringAdapter.fromJson(reader)
                1 -> low = this.stringAdapter.fromJson(reader)
                2 -> video = this.stringAdapter.fromJson(reader)
                3 -> live = this.stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Any key that never appeared is passed as null, so an empty object {} yields a Source
        // whose four fields are all null.
        return Source(high, low, video, live)
    }

    override fun toJson(writer: JsonWriter, value_: Source?) {
        // A null Source is rejected rather than written, so callers that need JSON null must wrap
        // the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("high")
        this.stringAdapter.toJson(writer, value_.high)
        writer.name("low")
        this.stringAdapter.toJson(writer, value_.low)
        writer.name("video")
        this.stringAdapter.toJson(writer, value_.video)
        writer.name("live")
        this.stringAdapter.toJson(writer, value_.live)
        writer.endObject()
    }
}
