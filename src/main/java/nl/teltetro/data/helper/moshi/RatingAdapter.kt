/*
 * Maps Rating to and from a JSON integer: reading passes the number to Rating.fromValue, and a
 * null reader or null rating falls back to Rating.NONE.
 */
package nl.teltetro.data.helper.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import nl.teltetro.data.rating.Rating

class RatingAdapter : JsonAdapter<Rating>() {

    override fun fromJson(reader: JsonReader?): Rating =
        reader?.nextInt()?.let {
            Rating.fromValue(it)
        } ?: Rating.NONE

    override fun toJson(writer: JsonWriter?, rating: Rating?) {
        writer?.value((rating ?: Rating.NONE).value)
    }
}
