/*
 * Converts RatedTracksResponse to and from a JSON object with Moshi, mapping the snake_case keys
 * to the class's properties. Adapters for each property type are taken from the Moshi instance
 * once, at construction, and both directions reuse them. fromJson stores each known key in a
 * local, skips unknown keys, and builds the response only after the whole object is read, so the
 * order of keys in the input does not matter. selector_code, rating, rated_at, title and artist
 * are required, while bio, thumbnail and spotify_url may be absent or null.
 */
package nl.teltetro.data.rating

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import nl.teltetro.data.track.Artist
import java.util.Date

class RatedTracksResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RatedTracksResponse>() {
    /**
     * The position of each name here is the index selectName returns, so reordering this list
     * means renumbering the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("selector_code", "rating", "rated_at", "title", "bio",
            "thumbnail", "spotify_url", "artist")

    /**
     * Also used for title, since both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "selectorCode")

    private val ratingAdapter: JsonAdapter<Rating> = moshi.adapter(Rating::class.java,
        emptySet(), "rating")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java,
        emptySet(), "ratedAt")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "bio")

    private val artistAdapter: JsonAdapter<Artist> = moshi.adapter(Artist::class.java,
        emptySet(), "artist")

    /**
     * Capacity 41 is the exact length of the result: 21 characters for the prefix, 19 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("RatedTracksResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RatedTracksResponse {
        var selectorCode: String? = null
        var rating: Rating? = null
        var ratedAt: Date? = null
        var title: String? = null
        var bio: String? = null
        var thumbnail: String? = null
        var spotifyUrl: String? = null
        var artist: Artist? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the key is not in options; skipping both the name and the value keeps the
            // reader positioned on the next key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    selectorCode = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails here, which is separate
                    // from a missing key, caught after the loop. A repeated key simply overwrites
                    // the earlier value.
                    if (selectorCode == null) {
                        throw Util.unexpectedNull("selectorCode", "selector_code", reader)
                    }
                }
                1 -> {
                    rating = ratingAdapter.fromJson(reader)
                    if (rating == null) {
                        throw Util.unexpectedNull("rating", "rating", reader)
                    }
                }
                2 -> {
                    ratedAt = dateAdapter.fromJson(reader)
                    if (ratedAt == null) {
                        throw Util.unexpectedNull("ratedAt", "rated_at", reader)
                    }
                }
                3 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }
                // Optional fields take null directly, and a missing key leaves them null as well.
                4 -> bio = nullableStringAdapter.fromJson(reader)
                5 -> thumbnail = nullableStringAdapter.fromJson(reader)
                6 -> spotifyUrl = nullableStringAdapter.fromJson(reader)
                7 -> {
                    artist = artistAdapter.fromJson(reader)
                    if (artist == null) {
                        throw Util.unexpectedNull("artist", "artist", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A required key that never appeared leaves its local null, so the elvis throws a
        // missing-property error that names both the property and its JSON key.
        return RatedTracksResponse(
            selectorCode = selectorCode ?: throw Util.missingProperty("selectorCode",
                "selector_code", reader),
            rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
            ratedAt = ratedAt ?: throw Util.missingProperty("ratedAt", "rated_at", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            bio = bio,
            thumbnail = thumbnail,
            spotifyUrl = spotifyUrl,
            artist = artist ?: throw Util.missingProperty("artist", "artist", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RatedTracksResponse?
    ) {
        // A null response is rejected rather than written; callers that need null output wrap this
        // adapter with nullSafe, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in this fixed order, the same order as in options.
        writer.beginObject()
        writer.name("selector_code")
        stringAdapter.toJson(writer, value_.selectorCode)
        writer.name("rating")
        ratingAdapter.toJson(writer, value_.rating)
        writer.name("rated_at")
        dateAdapter.toJson(writer, value_.ratedAt)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("bio")
        nullableStringAdapter.toJson(writer, value_.bio)
        writer.name("thumbnail")
        nullableStringAdapter.toJson(writer, value_.thumbnail)
        writer.name("spotify_url")
        nullableStringAdapter.toJson(writer, value_.spotifyUrl)
        writer.name("artist")
        artistAdapter.toJson(writer, value_.artist)
        writer.endObject()
    }
}
