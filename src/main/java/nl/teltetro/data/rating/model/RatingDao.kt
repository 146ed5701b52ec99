/*
 * Room data access for three tables: ratings, weekly ratings and rated tracks. Queries that return
 * Flowable re-emit when their table changes, and RatingRepository relies on this for its like
 * lists and its rated-tracks refresh. Each bulk save makes a table mirror a list: it deletes every
 * row whose selectorCode is not in the list, then inserts the list with REPLACE. The list inserts
 * are protected, so callers go through the save methods.
 */
package nl.teltetro.data.rating.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.Flowable
import io.reactivex.Single
import nl.teltetro.data.rating.Rating

@Dao
abstract class RatingDao {
  @Query(value = "SELECT * FROM RatingStorageModel")
  abstract fun getAllRatings(): Flowable<List<RatingStorageModel>>

  @Query(value = "SELECT * FROM RatingStorageModel where selectorCode = :selectorCode")
  abstract fun getRatingByTrackId(selectorCode: String): Single<RatingStorageModel>

  @Query(value = "SELECT * FROM WeeklyRatingStorageModel where selectorCode = :selectorCode")
  abstract fun getWeeklyRatingByTrackId(selectorCode: String): Single<WeeklyRatingStorageModel>

  /**
   * REPLACE overwrites any stored rating with the same selectorCode, so a changed vote leaves one
   * row.
   */
  @Insert(onConflict = REPLACE)
  abstract fun insertRating(rating: RatingStorageModel): Long

  @Insert(onConflict = REPLACE)
  protected abstract fun insertRatings(ratings: List<RatingStorageModel>): List<Long>

  /**
   * Keeps only rows whose selectorCode is in the list and deletes the rest; deleteRatedTracks and
   * deleteWeeklyRatings apply the same rule to their tables.
   */
  @Query("DELETE FROM RatingStorageModel WHERE selectorCode not in (:selectorCodes)")
  abstract fun deleteRatings(selectorCodes: List<String>)

  @Query("SELECT * FROM RatedTracksStorageModel where rating = :rating")
  abstract fun getRatedTracks(rating: Rating): Flowable<List<RatedTrackStorageModel>>

  @Query("SELECT * FROM RatedTracksStorageModel where rating = :rating limit :limit")
  abstract fun getRatedTracksWithLimit(
    rating: Rating,
    limit: Int
  ): Flowable<List<RatedTrackStorageModel>>

  /**
   * Counts rows in the rated-tracks table, not in RatingStorageModel.
   */
  @Query("SELECT count(*) FROM RatedTracksStorageModel where rating = :rating")
  abstract fun countRatings(rating: Rating): Flowable<Int>

  @Query("DELETE FROM RatedTracksStorageModel WHERE selectorCode not in (:selectorCodes)")
  abstract fun deleteRatedTracks(selectorCodes: List<String>)

  @Insert(onConflict = REPLACE)
  protected abstract fun insertRatedTracks(ratedTracks: List<RatedTrackStorageModel>): List<Long>

  @Insert(onConflict = REPLACE)
  abstract fun insertWeeklyRating(rating: WeeklyRatingStorageModel): Long

  @Insert(onConflict = REPLACE)
  protected abstract fun insertWeeklyRatings(ratings: List<WeeklyRatingStorageModel>): List<Long>

  @Query("DELETE FROM WeeklyRatingStorageModel WHERE selectorCode not in (:selectorCodes)")
  abstract fun deleteWeeklyRatings(selectorCodes: List<String>)

  @Query("DELETE FROM RatingStorageModel")
  abstract fun clear()

  // Drops stored entries missing from the given list, then stores the list
  @Transaction
  open fun saveRatings(ratings: List<RatingStorageModel>) {
    val ratingIds = ratings.map(RatingStorageModel::selectorCode)
    // Delete and insert run in one transaction, so observers see the table only after both.
    // Example: stored {A,B}, list {B,C} gives delete A, then replace B and insert C, ending with
    // {B,C}.
    deleteRatings(ratingIds)
    insertRatings(ratings)
  }

  /**
   * Mirrors the list into WeeklyRatingStorageModel: rows missing from it are deleted, then each
   * entry is inserted or replaced by selectorCode.
   */
  open fun saveWeeklyRatings(ratings: List<WeeklyRatingStorageModel>) {
    val trackIds = ratings.map(WeeklyRatingStorageModel::selectorCode)
    deleteWeeklyRatings(trackIds)
    insertWeeklyRatings(ratings)
  }

  /**
   * Same steps as saveRatings, run in one transaction on the rated-tracks table; for example,
   * stored {A,B} and an empty list deletes both rows and inserts nothing.
   */
  @Transaction
  open fun saveRatedTracks(ratedTracks: List<RatedTrackStorageModel>) {
    val tackIds = ratedTracks.map(RatedTrackStorageModel::selectorCode)
    deleteRatedTracks(tackIds)
    insertRatedTracks(ratedTracks)
  }
}
