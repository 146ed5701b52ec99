/*
 * Converts ChannelData to and from a JSON object with eight keys, passing each value to an adapter
 * taken from Moshi in the constructor. Two String adapters are shared: idAdapter serves id and
 * name, and apiUrlAdapter serves api_url and station_id. This works because each is a plain String
 * adapter with no qualifiers. fromJson gathers values into nullable locals in any key order and
 * checks id, name and logo after endObject. toJson writes all eight keys in the same order as
 * options.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChannelDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChannelData>() {

    /**
     * selectName returns a key's index in this list, so 6 is logo and 7 is streams. Reordering
     * this list means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "background_image", "name", "api_url", "station_id", "account_required", "logo", "streams")
    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * The Any adapter keeps background_image as whatever plain value Moshi builds from the JSON,
     * such as a map for an object or a list for an array.
     */
    private val backgroundImageAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "backgroundImage")
    private val apiUrlAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "apiUrl")
    /**
     * javaObjectType asks for the boxed Boolean adapter, so the value fits the nullable Boolean?
     * field instead of a primitive.
     */
    private val accountRequiredAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "accountRequired")
    private val logoAdapter: JsonAdapter<Logo> = moshi.adapter(Logo::class.java, emptySet(), "logo")
    private val streamsAdapter: JsonAdapter<Streams> = moshi.adapter(Streams::class.java, emptySet(), "streams")

    /**
     * 33 is the exact length of GeneratedJsonAdapter(ChannelData): 21 + 11 + 1 characters.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChannelData").append(')')
    }

    override fun fromJson(reader: JsonReader): ChannelData {
        var id: String? = null
        var backgroundImage: Any? = null
        var name: String? = null
        var apiUrl: String? = null
        var stationId: String? = null
        var accountRequired: Boolean? = null
        var logo: Logo? = null
        var streams: Streams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For example, {"id":"a","foo":1,"id":"b"} gives -1 for foo, which is skipped with its
            // value. The second id then overwrites the first, leaving id = "b".
            when (reader.selectName(options)) {
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> backgroundImage = backgroundImageAdapter.fromJson(reader)
                // The name key reuses idAdapter because both are plain String values. Only the
                // property names passed to unexpectedNull differ.
                2 -> name = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                3 -> apiUrl = apiUrlAdapter.fromJson(reader)
                4 -> stationId = apiUrlAdapter.fromJson(reader)
                5 -> accountRequired = accountRequiredAdapter.fromJson(reader)
                6 -> logo = logoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("logo", "logo", reader)
                7 -> streams = streamsAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent id, name or logo throws here, once the whole object has been read. The five
        // nullable fields simply stay null when absent.
        return ChannelData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                backgroundImage = backgroundImage,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                apiUrl = apiUrl,
                stationId = stationId,
                accountRequired = accountRequired,
                logo = logo ?: throw Util.missingProperty("logo", "logo", reader),
                streams = streams)
    }

    override fun toJson(writer: JsonWriter, value_: ChannelData?) {
        // Null input is rejected; wrap with nullSafe() to write a null ChannelData.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("background_image")
        backgroundImageAdapter.toJson(writer, value_.backgroundImage)
        writer.name("name")
        idAdapter.toJson(writer, value_.name)
        writer.name("api_url")
        apiUrlAdapter.toJson(writer, value_.apiUrl)
        writer.name("station_id")
        apiUrlAdapter.toJson(writer, value_.stationId)
        writer.name("account_required")
        accountRequiredAdapter.toJson(writer, value_.accountRequired)
        writer.name("logo")
        logoAdapter.toJson(writer, value_.logo)
        writer.name("streams")
        streamsAdapter.toJson(writer, value_.streams)
        writer.endObject()
    }
}
