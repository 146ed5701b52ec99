/*
 * Keeps a local Room copy of the signed-in user's ratings, weekly ratings and rated tracks in step
 * with the API. Reads go to RatingDao: single lookups fall back to Rating.NONE, and like lists
 * stream from the rated-tracks table. A vote is posted first and stored in both rating tables only
 * once the post succeeds. The init block wires three streams: a profile id starts a sync of
 * ratings and weekly ratings, a missing profile id wipes the tables, and each change to the
 * ratings table refreshes the rated tracks. Sign-in is checked before each request and again
 * before each save.
 */
package nl.teltetro.data.rating

import com.gojuno.koptional.rxjava2.filterSome
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import nl.teltetro.analytics.AnalyticsContentObject
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.ContentType
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.rating.model.RatedTrackStorageModel
import nl.teltetro.data.rating.model.RatingDao
import nl.teltetro.data.rating.model.RatingStorageModel
import nl.teltetro.data.rating.model.WeeklyRatingStorageModel
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.data.user.UserStore

class RatingRepository(
  private val api: ApiService,
  private val userStore: UserStore,
  private val ratingDao: RatingDao,
  private val analyticsTracker: AnalyticsTracker
) {

  /**
   * When signed out this returns an already-failed Single and makes no request; fetchWeeklyRatings
   * and fetchRatedTracks apply the same rule to their own endpoints.
   */
  private fun fetchRatings(): Single<List<RatingResponse>> {
    if (!userStore.isSignedIn()) {
      return Single.error(NotSignedInException)
    }

    return api.getRatings()
  }

  private fun fetchWeeklyRatings(): Single<List<RatingResponse>> {
    if (!userStore.isSignedIn()) {
      return Single.error(NotSignedInException)
    }

    return api.getLastWeeksRatings()
  }

  private fun fetchRatedTracks(): Single<List<RatedTracksResponse>> {
    if (!userStore.isSignedIn()) {
      return Single.error(NotSignedInException)
    }

    return api.getRatingsWithTrackData()
  }

  /**
   * Empties only the RatingStorageModel table.
   */
  fun clearRatings() {
    ratingDao.clear()
  }

  /**
   * Room's Single fails when no row matches, so a track with no stored rating, like any other
   * error, reads as Rating.NONE.
   */
  fun getRating(track: PlayerTrack): Single<Rating> {
    return ratingDao.getRatingByTrackId(track.selectorCode)
      .subscribeOn(Schedulers.io())
      .map { it.rating }
      .onErrorReturn { Rating.NONE }
  }

  /**
   * Same lookup as getRating, read from the weekly table.
   */
  fun getWeeklyRating(track: PlayerTrack): Single<Rating> {
    return ratingDao.getWeeklyRatingByTrackId(track.selectorCode)
      .subscribeOn(Schedulers.io())
      .map { it.rating }
      .onErrorReturn { Rating.NONE }
  }

  fun observeLikes(): Flowable<List<RatedTrackStorageModel>> {
    return ratingDao.getRatedTracks(Rating.THUMBS_UP)
  }

  /**
   * Returns at most two THUMBS_UP rows from the rated-tracks table.
   */
  fun observeRecentLikes(): Flowable<List<RatedTrackStorageModel>> =
    ratingDao.getRatedTracksWithLimit(Rating.THUMBS_UP, 2)

  /**
   * Counts rows in the rated-tracks table, so after a vote the count changes only once the refresh
   * in init has stored the server's rated tracks.
   */
  fun observeLikeCount(): Flowable<Int> {
    return ratingDao.countRatings(Rating.THUMBS_UP)
  }

  /**
   * Analytics logging happens when this method is called, before the returned Completable is
   * subscribed and whether or not the post succeeds; Rating.NONE skips logging but is still
   * posted.
   */
  fun postVote(track: PlayerTrack, rating: Rating): Completable {
    if (!userStore.isSignedIn()) {
      return Completable.error(NotSignedInException)
    }

    val eventName = when(rating) {
      Rating.THUMBS_UP ->  "like"
      Rating.THUMBS_DOWN -> "dislike"
      Rating.NONE -> ""
    }
    if (eventName.isNotEmpty()) {
      val content = AnalyticsContentObject(itemName = track.songTitle, contentType = ContentType.AUDIO)
      analyticsTracker.logEvent(eventName, content.toBundle())
    }

    // If the post fails nothing is stored; on success the insert into RatingStorageModel also
    // makes getAllRatings emit, which starts the rated-tracks refresh in init.
    return api.postTrackVote(track.selectorCode, rating)
      .subscribeOn(Schedulers.io())
      .doOnComplete {
        ratingDao.insertRating(RatingStorageModel(track.selectorCode, rating))
        ratingDao.insertWeeklyRating(WeeklyRatingStorageModel(track.selectorCode, rating))
      }
  }

  /**
   * Replaces the whole ratings table with the server's list; the second sign-in check stops a
   * logout during the request from refilling it.
   */
  fun syncRatings(): Completable {
    return fetchRatings()
      .subscribeOn(Schedulers.io())
      .map { it.map(RatingStorageModel.Companion::fromResponse) }
      .doOnSuccess { if (userStore.isSignedIn()) ratingDao.saveRatings(it) }
      .ignoreElement()
  }

  /**
   * Same as syncRatings, for the weekly table.
   */
  fun syncWeeklyRatings(): Completable {
    return fetchWeeklyRatings()
      .subscribeOn(Schedulers.io())
      .map { it.map(WeeklyRatingStorageModel.Companion::fromResponse) }
      .doOnSuccess { if (userStore.isSignedIn()) ratingDao.saveWeeklyRatings(it) }
      .ignoreElement()
  }

  fun syncRatedTracks(): Completable {
    return fetchRatedTracks()
      .subscribeOn(Schedulers.io())
      .map { it.map(RatedTrackStorageModel.Companion::fromResponse) }
      // A logout while the answer was on its way has wiped the member's tracks; they stay wiped.
      .doOnSuccess { if (userStore.isSignedIn()) ratingDao.saveRatedTracks(it) }
      .ignoreElement()
  }

  init {
    // Sync ratings whenever a user id becomes available
    userStore.observeProfileId()
      .subscribeOn(Schedulers.io())
      .filterSome()
      .switchMapCompletable {
        // The two syncs run side by side; onErrorComplete keeps a failed sync from ending the
        // outer stream, and switchMapCompletable drops syncs still running when another profile id
        // arrives.
        Completable.merge(listOf(syncRatings(), syncWeeklyRatings()))
          .onErrorComplete()
      }
      .subscribe()

    // Signed out (a logout's wipe ends with it), the member's ratings, rated tracks and weekly
    // ratings go, those a sync stored after the wipe's clear() included: clear() keeps the rated
    // tracks and weekly ratings; an empty list deletes them all.
    userStore.observeProfileId()
      .observeOn(Schedulers.io())
      .filter { it.toNullable() == null }
      .subscribe {
        ratingDao.clear()
        ratingDao.deleteRatedTracks(emptyList())
        ratingDao.deleteWeeklyRatings(emptyList())
      }

    // Refresh the rated tracks whenever the stored ratings change
    ratingDao.getAllRatings()
      .subscribeOn(Schedulers.io())
      .distinctUntilChanged()
      .switchMapCompletable {
        // Room re-emits on any write to the table, and distinctUntilChanged upstream stops an
        // equal list from starting another sync; a newer list cancels the sync still running.
        if (userStore.isSignedIn()) syncRatedTracks().onErrorComplete() else Completable.complete()
      }
      .subscribe()
  }
}
