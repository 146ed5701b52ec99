/*
 * Reads and writes RatingResponse as a JSON object with the keys selector_code, rating and
 * rated_at, all of them required. Adapters for String, Rating and Date are taken from Moshi once,
 * when this adapter is built. fromJson fills locals in whatever order the keys arrive and ignores
 * other keys. It builds the response only after the object ends, and fails if any required key was
 * absent or null.
 */
package nl.teltetro.data.rating

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class RatingResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RatingResponse>() {
    /**
     * selectName returns a position in this list, which the 0, 1 and 2 branches below match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("selector_code", "rating", "rated_at")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "selectorCode")

    private val ratingAdapter: JsonAdapter<Rating> = moshi.adapter(Rating::class.java,
        emptySet(), "rating")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java,
        emptySet(), "ratedAt")

    /**
     * 36 is the exact length of the result: 21 characters for the prefix, 14 for the class name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("RatingResponse")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): RatingResponse {
        var selectorCode: String? = null
        var rating: Rating? = null
        var ratedAt: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    selectorCode = stringAdapter.fromJson(reader)
                    // A key that is present with a null value throws at once, whereas a missing
                    // key is only detected when the object is built below.
                    if (selectorCode == null) {
                        throw Util.unexpectedNull("selectorCode", "selector_code",
                            reader)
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
            }
        }
        reader.endObject()
        return RatingResponse(
            selectorCode = selectorCode ?: throw Util.missingProperty("selectorCode",
                "selector_code", reader),
            rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
            ratedAt = ratedAt ?: throw Util.missingProperty("ratedAt", "rated_at", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RatingResponse?
    ) {
        // Null is refused here; wrapping this adapter with nullSafe is the way to write a null
        // RatingResponse.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("selector_code")
        stringAdapter.toJson(writer, value_.selectorCode)
        writer.name("rating")
        ratingAdapter.toJson(writer, value_.rating)
        writer.name("rated_at")
        dateAdapter.toJson(writer, value_.ratedAt)
        writer.endObject()
    }
}
