/*
 * Converts Video to and from JSON with Moshi, where showAds is optional and falls back to the
 * Video constructor's default when absent. fromJson collects fields into locals and uses a bit
 * mask to track whether showAds was read. If it was read, the normal constructor is called;
 * otherwise a reflective constructor that takes the mask fills in the default. That constructor is
 * looked up once and cached in a volatile field shared across calls.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Video>() {

    /**
     * Written without locking, so concurrent first calls may each perform the lookup before one of
     * them stores it.
     */
    @Volatile
    private var constructorRef: Constructor<Video>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "duration", "streams", "showAds")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "duration")
    private val listOfStreamsAdapter: JsonAdapter<List<Streams>> = moshi.adapter(Types.newParameterizedType(List::class.java, Streams::class.java), emptySet(), "streams")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "showAds")

    override fun toString() = "GeneratedJsonAdapter(Video)"

    /**
     * Unknown names are skipped, and a duplicated name keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): Video {
        var id: String? = null
        var type: String? = null
        var duration: Long? = null
        var streams: List<Streams>? = null
        var showAds = false
        // Bit 4 stays set while showAds was not read, so the default value is used
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                // streams has no null check: both an explicit null and an absent name leave it
                // null.
                3 -> streams = listOfStreamsAdapter.fromJson(reader)
                4 -> {
                    showAds = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showAds", "showAds", reader)
                    // Clearing bit 4 turns -1 into 0xffffffef, the value tested after the loop.
                    mask = mask and 0xffffffef.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only showAds touches the mask, so this equality means showAds was present and the plain
        // constructor can take every argument directly.
        if (mask == 0xffffffef.toInt()) {
            return Video(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                streams = streams,
                showAds = showAds
            )
        }
        // Synthetic constructor that fills in defaults for the parameters flagged in the mask
        val localConstructor: Constructor<Video> = this.constructorRef
            ?: Video::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                List::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Here the mask is still -1, so bit 4 tells the constructor to use the default showAds;
        // null fills the marker parameter, and required fields are checked for absence before the
        // call.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            duration ?: throw Util.missingProperty("duration", "duration", reader),
            streams,
            showAds,
            mask,
            null
        )
    }

    /**
     * Writes showAds every time, so reading this output back takes the plain-constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: Video?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("streams")
        listOfStreamsAdapter.toJson(writer, value_.streams)
        writer.name("showAds")
        booleanAdapter.toJson(writer, value_.showAds)
        writer.endObject()
    }
}
