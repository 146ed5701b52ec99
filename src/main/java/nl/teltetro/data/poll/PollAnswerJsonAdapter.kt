/*
 * Converts PollAnswer to and from JSON with Moshi, using one delegate adapter per value type, each
 * fetched once at construction. Writing emits all six keys in a fixed order. Reading matches keys
 * through a prebuilt options table and builds the answer only after the object closes.
 */
package nl.teltetro.data.poll

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PollAnswerJsonAdapter(moshi: Moshi) : JsonAdapter<PollAnswer>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must follow this order.
     */
    private val options =
        JsonReader.Options.of("id", "body", "description", "image_url", "percentage", "in_percents")

    /**
     * javaObjectType asks for the boxed java.lang.Long type matching the nullable Kotlin property;
     * the Double adapter below does the same.
     */
    private val longAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "id")

    private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "body")

    private val doubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "percentage")

    override fun toJson(writer: JsonWriter, value: PollAnswer?) {
        // A null answer itself is rejected; callers must wrap this adapter in nullSafe to write
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("body")
        stringAdapter.toJson(writer, value.body)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("image_url")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("percentage")
        doubleAdapter.toJson(writer, value.percentage)
        writer.name("in_percents")
        stringAdapter.toJson(writer, value.inPercents)
        writer.endObject()
    }

    /**
     * Every field starts null and stays null if its key is absent, so no key is required; a
     * repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): PollAnswer{
        var id: Long? = null
        var body: String? = null
        var description: String? = null
        var imageUrl: String? = null
        var percentage: Double? = null
        var inPercents: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader)
                1 -> body = stringAdapter.fromJson(reader)
                2 -> description = stringAdapter.fromJson(reader)
                3 -> imageUrl = stringAdapter.fromJson(reader)
                4 -> percentage = doubleAdapter.fromJson(reader)
                5 -> inPercents = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PollAnswer(
                id = id,
                body = body,
                description = description,
                imageUrl = imageUrl,
                percentage = percentage,
                inPercents = inPercents
        )
    }

    override fun toString(): String {
        return StringBuilder(32).append("GeneratedJsonAdapter(").append("PollAnswer").append(')').toString()
    }
}
