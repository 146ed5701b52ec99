/*
 * A Room row for one track's rating in the weekly table, keyed by selectorCode; fromResponse
 * builds it from the same RatingResponse type that RatingStorageModel uses.
 */
package nl.teltetro.data.rating.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatingResponse

@Entity
data class WeeklyRatingStorageModel(
  @PrimaryKey val selectorCode: String,
  val rating: Rating
) {
  companion object {
    fun fromResponse(rating: RatingResponse) =
      WeeklyRatingStorageModel(
        selectorCode = rating.selectorCode,
        rating = rating.rating
      )
  }
}
