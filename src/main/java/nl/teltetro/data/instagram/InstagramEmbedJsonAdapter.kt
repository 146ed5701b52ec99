/*
 * Converts InstagramEmbed to and from a JSON object with snake_case keys. fromJson walks the
 * object once, matches each key against options by index, reads the value with one of four
 * delegate adapters resolved at construction, and records which defaulted fields were present in a
 * bit mask. The mask then picks between calling the constructor directly and a cached reflective
 * call to the defaults constructor, which fills absent fields with their declared defaults. toJson
 * writes all fifteen fields back in a fixed order.
 */
package nl.teltetro.data.instagram

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All delegate adapters are resolved from moshi once, here, so one instance can be reused for
 * every read and write.
 */
class InstagramEmbedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InstagramEmbed>() {

    /**
     * selectName returns the position of the matched name in this list, and the when branches in
     * fromJson depend on that order, so inserting or reordering names here shifts every field
     * mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "author_name", "provider_url", "title",
        "type", "thumbnail_url", "version", "author_url",
        "width", "height", "thumbnail_height",
        "thumbnail_width", "media_id", "html",
        "author_id", "provider_name"
    )

    /**
     * One string adapter serves every String property; the third argument only names a property
     * for Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "authorName"
    )

    /**
     * Uses the primitive int type, so it is shared by width, thumbnailHeight and thumbnailWidth,
     * none of which may be null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "width"
    )

    /**
     * The boxed Integer type lets this adapter return null, which height needs and the primitive
     * adapter would not allow.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "height"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType, emptySet(), "authorId"
    )

    @Volatile
    private var constructorRef: Constructor<InstagramEmbed>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): InstagramEmbed {
        // Starts with all bits set; each present defaulted field clears the bit at its constructor
        // parameter position, so a set bit means "use the declared default". Height, at position
        // 8, has no branch that clears a bit.
        var mask0 = -1
        var authorName: String? = null
        var providerUrl: String? = null
        var title: String? = null
        var type: String? = null
        var thumbnailUrl: String? = null
        var version: String? = null
        var authorUrl: String? = null
        // Primitive locals start at zero, but that value only reaches the object when the field's
        // bit was cleared; otherwise the defaults constructor supplies the declared default.
        var width = 0
        var height: Int? = null
        var thumbnailHeight = 0
        var thumbnailWidth = 0
        var mediaId: String? = null
        var html: String? = null
        var authorId: Long = 0
        var providerName: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for a name not in options, and a key seen twice is simply read again, the
            // last value winning.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key, so unknown keys are ignored rather than failing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-null property throws the exception built by
                    // Util.unexpectedNull, naming both the Kotlin property and the JSON key.
                    authorName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "authorName", "author_name", reader
                        )

                    // Clears bit 0 only: -1 and 0xFFFFFFFE gives 0xFFFFFFFE, marking authorName as
                    // supplied.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    providerUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "providerUrl", "provider_url", reader
                        )

                    // Each following branch clears the next bit in turn; here bit 1, so with both
                    // author keys present mask0 becomes 0xFFFFFFFC.
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    title = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "title", "title", reader
                        )

                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "type", "type", reader
                        )

                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    thumbnailUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "thumbnailUrl", "thumbnail_url", reader
                        )

                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    version = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "version", "version", reader
                        )

                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    authorUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "authorUrl", "author_url", reader
                        )

                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    width = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "width", "width", reader
                        )

                    // Width clears bit 7, the bit just below height's position.
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    // Height accepts JSON null and changes no mask bit, since it has no default to
                    // fall back on.
                    height = nullableIntAdapter.fromJson(reader)
                }
                9 -> {
                    thumbnailHeight = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "thumbnailHeight", "thumbnail_height", reader
                        )

                    // Clears bit 9, skipping bit 8, because bit positions follow constructor
                    // parameter positions and position 8 belongs to height.
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    thumbnailWidth = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "thumbnailWidth", "thumbnail_width", reader
                        )

                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    mediaId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "mediaId", "media_id", reader
                        )

                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }
                12 -> {
                    html = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "html", "html", reader
                        )

                    mask0 = mask0 and 0xFFFFEFFF.toInt()
                }
                13 -> {
                    authorId = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "authorId", "author_id", reader
                        )

                    mask0 = mask0 and 0xFFFFDFFF.toInt()
                }
                14 -> {
                    providerName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "providerName", "provider_name", reader
                        )

                    // Clears bit 14, the highest bit used; bits 15 to 31 stay set throughout.
                    mask0 = mask0 and 0xFFFFBFFF.toInt()
                }
            }
        }
        reader.endObject()
        return if (mask0 == 0xFFFF8000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            InstagramEmbed(
                authorName = authorName as String,
                providerUrl = providerUrl as String,
                title = title as String,
                type = type as String,
                thumbnailUrl = thumbnailUrl as String,
                version = version as String,
                authorUrl = authorUrl as String,
                width = width,
                height = height,
                thumbnailHeight = thumbnailHeight,
                thumbnailWidth = thumbnailWidth,
                mediaId = mediaId as String,
                html = html as String,
                authorId = authorId,
                providerName = providerName as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION_ERROR")
            val localConstructor: Constructor<InstagramEmbed> = this.constructorRef ?: InstagramEmbed::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java, String::class.java,
                String::class.java, String::class.java,
                String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaObjectType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                String::class.java, String::class.java,
                Long::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Arguments follow the constructor order, then the mask and a null marker; for each
            // parameter whose bit is still set the defaults constructor ignores the passed value,
            // so the null placeholder for a missing string becomes "". Example: JSON holding only
            // author_name gives mask0 0xFFFFFFFE, so every other defaulted property takes its
            // default and height stays null.
            localConstructor.newInstance(
                authorName, providerUrl, title, type, thumbnailUrl, version,
                authorUrl, width, height, thumbnailHeight, thumbnailWidth, 
                mediaId, html, authorId, providerName, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: InstagramEmbed?) {
        // A null top-level value is rejected; nullable embeds must go through nullSafe() on this
        // adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written on each call, even when it still holds its default, so reading
        // this output back clears every defaulted bit.
        writer.beginObject()
        writer.name("author_name")
        stringAdapter.toJson(writer, value_.authorName)
        writer.name("provider_url")
        stringAdapter.toJson(writer, value_.providerUrl)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("thumbnail_url")
        stringAdapter.toJson(writer, value_.thumbnailUrl)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("author_url")
        stringAdapter.toJson(writer, value_.authorUrl)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        // Goes through the nullable adapter because height may be null; the int adapter used for
        // the other numbers cannot take null.
        nullableIntAdapter.toJson(writer, value_.height)
        writer.name("thumbnail_height")
        intAdapter.toJson(writer, value_.thumbnailHeight)
        writer.name("thumbnail_width")
        intAdapter.toJson(writer, value_.thumbnailWidth)
        writer.name("media_id")
        stringAdapter.toJson(writer, value_.mediaId)
        writer.name("html")
        stringAdapter.toJson(writer, value_.html)
        writer.name("author_id")
        // authorId is written as a JSON number through the long adapter, matching how fromJson
        // reads it.
        longAdapter.toJson(writer, value_.authorId)
        writer.name("provider_name")
        stringAdapter.toJson(writer, value_.providerName)
        writer.endObject()
    }

    /**
     * Names the adapted type, which shows up when the adapter is logged or printed while
     * debugging.
     */
    override fun toString(): String = "GeneratedJsonAdapter(" + "InstagramEmbed" + ")"
}
