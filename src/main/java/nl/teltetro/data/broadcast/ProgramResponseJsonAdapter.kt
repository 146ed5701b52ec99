/*
 * Converts ProgramResponse to and from a JSON object with the keys title and header_images,
 * passing each value to an adapter taken from Moshi in the constructor. fromJson collects values
 * into locals in any key order and builds the object only after endObject, so both keys must be
 * present and non-null.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProgramResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProgramResponse>() {

    /**
     * selectName returns a key's index in this list, so 0 must stay title and 1 header_images to
     * match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "header_images")
    private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    private val headerImagesAdapter: JsonAdapter<List<HeaderImages>> = moshi.adapter(Types.newParameterizedType(List::class.java, HeaderImages::class.java), emptySet(), "headerImages")

    /**
     * Capacity 37 is the exact length of GeneratedJsonAdapter(ProgramResponse): 21 + 15 + 1
     * characters.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ProgramResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ProgramResponse {
        var title: String? = null
        var headerImages: List<HeaderImages>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again and overwrites the earlier value. An unknown key gives
            // -1, and its name and value are both skipped.
            when (reader.selectName(options)) {
                0 -> title = titleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> headerImages = headerImagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headerImages", "header_images", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key throws here, after the whole object has been consumed, while an explicit
        // null has already thrown inside the loop.
        return ProgramResponse(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                headerImages = headerImages ?: throw Util.missingProperty("headerImages", "header_images", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProgramResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        titleAdapter.toJson(writer, value_.title)
        writer.name("header_images")
        headerImagesAdapter.toJson(writer, value_.headerImages)
        writer.endObject()
    }
}
