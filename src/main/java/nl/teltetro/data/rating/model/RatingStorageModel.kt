/*
 * A Room row holding one track's rating, keyed by selectorCode; fromResponse copies both fields
 * from a RatingResponse.
 */
package nl.teltetro.data.rating.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatingResponse

@Entity
data class RatingStorageModel(
  @PrimaryKey val selectorCode: String,
  val rating: Rating
) {
  companion object {
    fun fromResponse(rating: RatingResponse) =
      RatingStorageModel(
        selectorCode = rating.selectorCode,
        rating = rating.rating
      )
  }
}
