/*
 * A Room row for one rated track, holding its title, thumbnail, links and artist details, stored
 * in the RatedTracksStorageModel table and keyed by selectorCode. fromResponse flattens a
 * RatedTracksResponse into it, storing ratedAt's time as a Long and the nested artist's name and
 * bio as their own columns.
 */
package nl.teltetro.data.rating.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatedTracksResponse

@Entity(tableName = "RatedTracksStorageModel")
data class RatedTrackStorageModel(
  @PrimaryKey val selectorCode: String,
  val rating: Rating,
  @ColumnInfo(name = "rated_at") val ratedAt: Long,
  val title: String,
  val thumbnail: String?,
  val spotifyUrl: String?,
  @ColumnInfo(name = "artist_name") val artistName: String,
  @ColumnInfo(name = "artist_bio") val artistBio: String?
) {
  @Ignore
  val selectorCodeHash = selectorCode.hashCode().toLong()

  companion object {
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
