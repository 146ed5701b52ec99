/*
 * Holds the selected track and its rating for a screen, loading ratings and posting votes through
 * the repository with results delivered on the main thread. setTrack must come before rateTrack,
 * which reads the stored track. Each vote, whether it succeeds or fails, is followed by a fresh
 * fetch, and all subscriptions are disposed when the model is cleared.
 */
package trackdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Event
import app.di.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.track.PlayerTrack
import timber.log.Timber

class RatingViewModel(
    private val ratingRepository: RatingRepository
) : ViewModel() {

    private val trackState = MutableLiveData<PlayerTrack>()
    /**
     * Null means the last fetch failed; otherwise the rating is paired with the track it was
     * requested for.
     */
    private val trackRatingState = MutableLiveData<Pair<PlayerTrack, Rating>?>()

    /**
     * Holds the outcome of the latest vote, success or error, together with the track and rating
     * that were voted.
     */
    private val ratingState =
        MutableLiveData<Resource<Event<Pair<PlayerTrack, Rating>>>>()

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun fetchRating(track: PlayerTrack) {
        val disposable = ratingRepository.getRating(track)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                trackRatingState.value = track to it
            }, Consumer {
                Timber.e(it, "Failed to fetch rating for $track")
                trackRatingState.postValue(null)
            })

        disposables += disposable
    }

    fun rateTrack(rating: Rating) {
        // Throws if setTrack has not been called yet.
        val track = trackState.value!!

        val disposable = ratingRepository.postVote(track, rating)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action {
                ratingState.value = Resource.success(Event(track to rating))
                // Fetching again updates trackRatingState with the rating the repository now
                // holds.
                fetchRating(track)
            }, Consumer {
                // A failed vote also triggers a fetch, so the shown rating matches the repository
                // again.
                ratingState.value = Resource.error(it, Event(track to rating))
                fetchRating(track)
            })

        disposables += disposable
    }

    fun getRatingState(): LiveData<Resource<Event<Pair<PlayerTrack, Rating>>>> = ratingState

    fun setTrack(track: PlayerTrack) {
        trackState.value = track
        fetchRating(track)
    }

    fun getTrack(): LiveData<PlayerTrack> = trackState
    fun getTrackRating(): LiveData<Pair<PlayerTrack, Rating>?> = trackRatingState
}
