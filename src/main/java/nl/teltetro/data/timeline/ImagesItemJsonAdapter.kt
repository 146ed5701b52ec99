/*
 * Converts an ImagesItem to and from a JSON object through Moshi, and hands each key's value to a
 * per-property adapter that is fetched once from the Moshi instance when the adapter is built.
 * Reading walks the object's keys, stores each recognised value in a local and builds the item
 * only after the closing brace, so keys may appear in any order. Writing emits all eight keys in
 * one fixed order. id, publishedAt, title, images and comments are required and non-null, while
 * url, tags and partners may be missing or null.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class ImagesItemJsonAdapter(moshi: Moshi) : JsonAdapter<ImagesItem>() {
    /**
     * The position of each name here sets the index that selectName returns, and every when branch
     * in fromJson depends on that index, so inserting a name shifts all later branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "publishedAt", "title", "images", "url", "tags", "comments", "partners")

    private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val publishedAtAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "publishedAt")
    private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    private val imagesAdapter: JsonAdapter<Images> = moshi.adapter(Images::class.java, emptySet(), "images")
    private val urlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")
    private val tagsAdapter: JsonAdapter<List<Tag>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(), "tags")
    private val commentsAdapter: JsonAdapter<FeaturedComments> = moshi.adapter(FeaturedComments::class.java, emptySet(), "comments")
    private val partnersAdapter: JsonAdapter<List<Partner>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Partner::class.java), emptySet(), "partners")

    /**
     * Each branch only reassigns its local, so a repeated key keeps its last value. A required key
     * is checked in two ways: an explicit null fails at once with unexpectedNull, and a key that
     * never appears fails after endObject with missingProperty.
     */
    override fun fromJson(reader: JsonReader): ImagesItem {
        reader.beginObject()
        var id: Int? = null
        var publishedAt: Date? = null
        var title: String? = null
        var images: Images? = null
        var url: String? = null
        var tags: List<Tag>? = null
        var comments: FeaturedComments? = null
        var partners: List<Partner>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> publishedAt = publishedAtAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedAt", "publishedAt", reader)
                2 -> title = titleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> images = imagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images", "images", reader)
                // For the nullable properties, a JSON null and a missing key have the same result:
                // the local stays null.
                4 -> url = urlAdapter.fromJson(reader)
                5 -> tags = tagsAdapter.fromJson(reader)
                6 -> comments = commentsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comments", "comments", reader)
                7 -> partners = partnersAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Named arguments are evaluated in the order written, so the first missing required key is
        // the one reported; for example, an object with only id, title and images fails on
        // publishedAt.
        return ImagesItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                publishedAt = publishedAt ?: throw Util.missingProperty("publishedAt", "publishedAt", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                images = images ?: throw Util.missingProperty("images", "images", reader),
                url = url,
                tags = tags,
                comments = comments ?: throw Util.missingProperty("comments", "comments", reader),
                partners = partners
        )
    }

    /**
     * A null item throws NullPointerException rather than being written as JSON null, so callers
     * that need nulls must use nullSafe(), as the message says.
     */
    override fun toJson(writer: JsonWriter, value: ImagesItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("publishedAt")
        publishedAtAdapter.toJson(writer, value.publishedAt)
        writer.name("title")
        titleAdapter.toJson(writer, value.title)
        writer.name("images")
        imagesAdapter.toJson(writer, value.images)
        writer.name("url")
        urlAdapter.toJson(writer, value.url)
        writer.name("tags")
        tagsAdapter.toJson(writer, value.tags)
        writer.name("comments")
        commentsAdapter.toJson(writer, value.comments)
        writer.name("partners")
        partnersAdapter.toJson(writer, value.partners)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ImagesItem)"
    }
}
