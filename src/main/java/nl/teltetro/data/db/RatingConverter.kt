/*
 * Converts Rating to and from Int for storage, mapping null to Rating.NONE both ways.
 */
package nl.teltetro.data.db

import nl.teltetro.data.rating.Rating

class RatingConverter {
    fun ratingToInt(rating: Rating?): Int = (rating ?: Rating.NONE).value
    fun intToRating(value: Int?): Rating = value?.let { Rating.fromValue(it) } ?: Rating.NONE
}
