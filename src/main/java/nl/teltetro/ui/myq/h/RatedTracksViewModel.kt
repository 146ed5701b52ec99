/*
 * Holds the favourite-track list as a Resource in LiveData, fed by a repository stream that starts
 * when the view model is created. refreshTracks runs a sync and reports loading and its outcome
 * around the data already held, so the screen keeps its last list through refreshes and errors.
 * Both subscriptions share one CompositeDisposable, which is cleared in onCleared.
 */
package nl.teltetro.ui.myq.h

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.rating.model.RatedTrackStorageModel

class RatedTracksViewModel(
    private val ratingRepo: RatingRepository,
) : ViewModel() {
    private val disposables = CompositeDisposable()

    private val _ratedTracks = MutableLiveData<Resource<List<RatedTrackStorageModel>>>()
    val ratedTracks: LiveData<Resource<List<RatedTrackStorageModel>>>
        get() = _ratedTracks

    init {
        loadRatedTracks()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    private fun loadRatedTracks() {
        // The repository is read on the io scheduler, consecutive equal lists are dropped, and
        // results arrive on the main thread because setValue requires it.
        disposables += ratingRepo.observeLikes()
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { ratedTracks ->
                    _ratedTracks.setValue(Resource.success(ratedTracks))
                },
                { error ->
                    _ratedTracks.setValue(Resource.errorWithData(error, _ratedTracks.value?.data))
                }
            )
    }

    fun refreshTracks() {
        // doOnSubscribe runs on the calling thread, so this must be called from the main thread
        // for its setValue to be allowed.
        disposables += ratingRepo.syncRatedTracks()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _ratedTracks.setValue(Resource.loading(_ratedTracks.value?.data)) }
            .subscribe(
                {
                    // Republishes the held list as success to end the loading state; with no
                    // earlier value it publishes an empty list.
                    _ratedTracks.setValue(Resource.success(_ratedTracks.value?.data.orEmpty()))
                },
                { error ->
                    _ratedTracks.setValue(Resource.errorWithData(error, _ratedTracks.value?.data))
                }
            )
    }
}
