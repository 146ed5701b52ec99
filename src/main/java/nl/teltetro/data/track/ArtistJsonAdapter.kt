/*
 * Converts Artist to and from JSON with Moshi. fromJson reads the object's keys in any order,
 * matches each one by index against options, and collects the values in nullable locals. It builds
 * the Artist only after the object closes, which is why a missing id or name is reported there.
 * toJson writes all twelve keys in a fixed order through the same per-type adapters.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ArtistJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Artist>() {
    /**
     * The order of these names fixes the index that selectName returns, and the when branches in
     * fromJson depend on it; for example, "country" is 11. Reordering this list means renumbering
     * those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
            "original_name", "slug", "bio", "facebook_url", "twitter_url", "instagram_url",
            "instagram_id", "website", "photo", "country")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "id")

    private val nameAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "name")

    /**
     * This single nullable String adapter serves all nine optional string fields, while name uses
     * the non-null nameAdapter.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "originalName")

    private val countryAdapter: JsonAdapter<Country?> = moshi.adapter<Country?>(Country::class.java,
            emptySet(), "country")

    override fun fromJson(reader: JsonReader): Artist {
        // Every local starts as null, so if id or name is still null after the loop, that key
        // never appeared.
        var id: Int? = null
        var name: String? = null
        var originalName: String? = null
        var slug: String? = null
        var bio: String? = null
        var facebookUrl: String? = null
        var twitterUrl: String? = null
        var instagramUrl: String? = null
        var instagramId: String? = null
        var website: String? = null
        var photo: String? = null
        var country: Country? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for any key that is not in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, even a nested object or array, and
                    // leaves the reader at the next key.
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for id throws unexpectedNull here, which is separate
                    // from a missing key that missingProperty reports after the loop.
                    val idfc = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    id = idfc
                }
                1 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                // Optional fields accept null, and if a key repeats, the later value overwrites
                // the earlier one.
                2 -> originalName = stringAdapter.fromJson(reader)
                3 -> slug = stringAdapter.fromJson(reader)
                4 -> bio = stringAdapter.fromJson(reader)
                5 -> facebookUrl = stringAdapter.fromJson(reader)
                6 -> twitterUrl = stringAdapter.fromJson(reader)
                7 -> instagramUrl = stringAdapter.fromJson(reader)
                8 -> instagramId = stringAdapter.fromJson(reader)
                9 -> website = stringAdapter.fromJson(reader)
                10 -> photo = stringAdapter.fromJson(reader)
                // The nested Country is read by Moshi's adapter for Country, which fails if its
                // code or name is missing.
                11 -> country = countryAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return Artist(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                originalName = originalName,
                slug = slug,
                bio = bio,
                facebookUrl = facebookUrl,
                twitterUrl = twitterUrl,
                instagramUrl = instagramUrl,
                instagramId = instagramId,
                website = website,
                photo = photo,
                country = country
        )
    }

    override fun toJson(writer: JsonWriter, value_: Artist?) {
        // Only non-null values can be written; callers with nullable values must wrap this adapter
        // in nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // These key names must match the names in options, so that writing and then reading an
        // Artist gives back the same values.
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        nameAdapter.toJson(writer, value_.name)
        writer.name("original_name")
        stringAdapter.toJson(writer, value_.originalName)
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("bio")
        stringAdapter.toJson(writer, value_.bio)
        writer.name("facebook_url")
        stringAdapter.toJson(writer, value_.facebookUrl)
        writer.name("twitter_url")
        stringAdapter.toJson(writer, value_.twitterUrl)
        writer.name("instagram_url")
        stringAdapter.toJson(writer, value_.instagramUrl)
        writer.name("instagram_id")
        stringAdapter.toJson(writer, value_.instagramId)
        writer.name("website")
        stringAdapter.toJson(writer, value_.website)
        writer.name("photo")
        stringAdapter.toJson(writer, value_.photo)
        writer.name("country")
        countryAdapter.toJson(writer, value_.country)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Artist)"
    }
}
