package nl.teltetro.data.rating.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatedTracksResponse

@Entity
data class RatedTrackStorageModel(
  @PrimaryKey val selectorCode: String,
  val rating: Rating,
  val ratedAt: Long,
  val title: String,
  val thumbnail: String?,
  val spotifyUrl: String?,
  val artistName: String,
  val artistBio: String?
) {
  /**
   * Distinct selector codes can share a hash, so this value does not identify a row.
   */
  val selectorCodeHash = selectorCode.hashCode().toLong()

  companion object {
    // The artist object is flattened into two columns, and ratedAt is stored as its numeric time
    // value.
    fun fromResponse(rating: RatedTracksResponse) =
      RatedTrackStorageModel(
        selectorCode = rating.selectorCode,
        rating = rating.rating,
        ratedAt = rating.ratedAt.time,
        title = rating.title,
        thumbnail = rating.thumbnail,
        spotifyUrl = rating.spotifyUrl,
        artistName = rating.artist.name,
        artistBio = rating.artist.bio
      )
  }
}
