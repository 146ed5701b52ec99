/*
 * Converts SocialItem to and from JSON in the shape of a Moshi-generated adapter. fromJson walks
 * the object's names once and matches each against the options table by index. It hands each value
 * to a per-type adapter that was resolved from the Moshi instance at construction, and toJson
 * writes the same six names back. A required field that is present as JSON null fails with
 * unexpectedNull, and one that is absent fails with missingProperty, while url alone may be null
 * or missing.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class SocialItemJsonAdapter(moshi: Moshi) : JsonAdapter<SocialItem>() {

    /**
     * The position of each name here is the index handled in fromJson's when, so reordering them
     * requires renumbering the branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of( "id", "publishedAt", "title", "url", "description", "social")
    private val intAdapter: JsonAdapter<Int>
            = moshi.adapter(Int::class.java, setOf<Annotation>(), "id")
    private val dateAdapter: JsonAdapter<Date>
            = moshi.adapter(Date::class.java, setOf<Annotation>(), "publishedAt")
    private val stringAdapter: JsonAdapter<String>
            = moshi.adapter(String::class.java, setOf<Annotation>(), "title")
    /**
     * This uses the same lookup as stringAdapter, and declaring it nullable lets a null url reach
     * the constructor without a check.
     */
    private val urlAdapter: JsonAdapter<String?>
            = moshi.adapter(String::class.java, setOf<Annotation>(), "url")
    private val socialAdapter: JsonAdapter<Social>
            = moshi.adapter(Social::class.java, setOf<Annotation>(), "social")

    override fun fromJson(reader: JsonReader): SocialItem? {
        var id: Int? = null
        var publishedAt: Date? = null
        var title: String? = null
        var url: String? = null
        var description: String? = null
        var social: Social? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A repeated name overwrites the earlier value, so the last occurrence wins.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> publishedAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedAt", "publishedAt", reader)
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> url = urlAdapter.fromJson(reader)
                4 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                5 -> social = socialAdapter.fromJson(reader) ?: throw Util.unexpectedNull("social", "social", reader)
            }
        }
        reader.endObject()

        // A null left at this point means the name never appeared, which is reported as
        // missingProperty rather than unexpectedNull.
        return SocialItem(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            publishedAt = publishedAt ?: throw Util.missingProperty("publishedAt", "publishedAt", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            url = url,
            description = description ?: throw Util.missingProperty("description", "description", reader),
            social = social ?: throw Util.missingProperty("social", "social", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SocialItem?) {
        // Guard against null input
        val value = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("id")
        // itemId returns id, so this writes the id under "id" and round-trips with fromJson.
        intAdapter.toJson(writer, value.itemId)

        // Each getter returns the matching stored field, so every value lands under the name
        // fromJson reads it from.
        writer.name("publishedAt")
        dateAdapter.toJson(writer, value.publishDate)

        writer.name("title")
        stringAdapter.toJson(writer, value.subtitle)

        writer.name("url")
        urlAdapter.toJson(writer, value.imageUrl)

        writer.name("description")
        stringAdapter.toJson(writer, value.description)

        writer.name("social")
        socialAdapter.toJson(writer, value.social)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SocialItem)"
    }
}
