/*
 * Reads and writes MediaResponse as a JSON object with six keys, all optional. Each known key is
 * decoded by one of three delegate adapters obtained from Moshi once, at construction, and keys
 * not in the table are skipped. Because no field is required, the object is built right after
 * endObject with no presence checks, and absent keys leave their fields null.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MediaResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MediaResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "media_url", "thumb_url", "duration", "width", "height")
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "type")
    /**
     * Boxed Double and Integer types are requested so that a JSON null decodes to a Kotlin null
     * instead of failing.
     */
    private val doubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, kotlin.collections.emptySet(), "duration")
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        kotlin.collections.emptySet(), "width"
    )

    /**
     * 35 is the length of GeneratedJsonAdapter(MediaResponse): 21 plus 13 plus 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("MediaResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MediaResponse {
        var type: String? = null
        var mediaUrl: String? = null
        var thumbUrl: String? = null
        var duration: Double? = null
        var width: Int? = null
        var height: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // The indexes match the order of names in options, so 3 is duration, 4 is width
                // and 5 is height. An empty object yields a MediaResponse with all six fields
                // null.
                0 -> type = stringAdapter.fromJson(reader)
                1 -> mediaUrl = stringAdapter.fromJson(reader)
                2 -> thumbUrl = stringAdapter.fromJson(reader)
                3 -> duration = doubleAdapter.fromJson(reader)
                4 -> width = intAdapter.fromJson(reader)
                5 -> height = intAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MediaResponse(type, mediaUrl, thumbUrl, duration, width, height)
    }

    override fun toJson(writer: JsonWriter, value: MediaResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every name is written even when its field is null. The nullable adapters then emit JSON
        // null, which the writer may drop along with the name when it is not set to serialize
        // nulls.
        writer.name("type")
        this.stringAdapter.toJson(writer, value.type)
        writer.name("media_url")
        this.stringAdapter.toJson(writer, value.mediaUrl)
        writer.name("thumb_url")
        this.stringAdapter.toJson(writer, value.thumbUrl)
        writer.name("duration")
        this.doubleAdapter.toJson(writer, value.duration)
        writer.name("width")
        this.intAdapter.toJson(writer, value.width)
        writer.name("height")
        this.intAdapter.toJson(writer, value.height)
        writer.endObject()
    }
}
