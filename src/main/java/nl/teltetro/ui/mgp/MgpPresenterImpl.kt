/*
 * Listens to the provider's shared frame stream, turns each frame into an MgpData snapshot and
 * publishes the ones for the selected station to LiveData on the main thread. refresh replaces the
 * frame subscription and then asks the provider to follow the current station, while
 * onSongSelected only switches the station filter and channel. vote stores the chosen song under
 * the current mgp id before sending the request, so later frames for that id map to VOTED. stop
 * halts both subscriptions, and onCleared also drops pending vote requests.
 */
package nl.teltetro.ui.mgp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.di.Resource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.mgp.MgpData
import nl.teltetro.data.mgp.MgpPhase
import nl.teltetro.data.mgp.MgpRepository
import nl.teltetro.data.mgp.MgpViewState
import nl.teltetro.data.websocket.MgpResponseFrame
import timber.log.Timber

class MgpPresenterImpl(
    private val mgpProvider: MgpProvider,
    private val mgpRepository: MgpRepository
) : MgpPresenter {

    /**
     * Starts as an already-disposed handle, so the first dispose in refresh or stop does nothing.
     */
    private var mgpDisposable = Disposables.disposed()
    private val disposables = CompositeDisposable()

    /**
     * Frames whose station differs from this value are dropped in refresh.
     */
    private var stationId = "teltetro_nl"
    /**
     * Until the first frame arrives, the mgp id is 0, so a vote cast before then is stored under
     * key 0.
     */
    private var currentMgp = MgpData(0, MgpViewState.HIDDEN, stationId)
    private val mgpLiveData = MutableLiveData<Resource<MgpData>>()

    override fun onCleared() {
        stop()
        disposables.clear()
    }

    override fun stop() {
        mgpProvider.dispose()
        mgpDisposable.dispose()
    }

    override fun start() {
        refresh()
    }

    override fun refresh() {

        // Disposing the previous subscription keeps repeated refresh calls from publishing each
        // frame twice.
        mgpDisposable.dispose()
        mgpDisposable = mgpProvider.frames.subscribeOn(Schedulers.io())
            .map(::mapFrame)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The subject replays its latest frame, which may still belong to the previously
                // selected station, so frames are filtered by station here.
                if (stationId == it.stationId) {
                    publishMgp(it)
                }
            }, {
                // On a stream error, the view falls back to a hidden state for the current
                // station, and the error is reported.
                publishMgp(MgpData(0, MgpViewState.HIDDEN, stationId))
                FirebaseCrashlytics.getInstance().recordException(it)
            })

        // Restarts the provider's repository subscription, which stop disposes.
        observeStation()
    }

    override fun getMgpLiveData(): LiveData<Resource<MgpData>> {
        return mgpLiveData
    }

    override fun vote(songId: Long) {
        // The vote is recorded locally whatever the request's outcome, so toStatus reports VOTED
        // from the next frame on.
        mgpProvider.putId(currentMgp.mgpId, songId)

        val request = mgpRepository.loadMgp(songId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.d("Successfully voted for: $songId")
            }, {
                Timber.e(it, "Failed to cast vote for: $songId")
            })

        // Kept so that onCleared can dispose the request; stop leaves it running.
        disposables.add(request)
    }

    override fun onSongSelected(stationId: String) {
        this.stationId = stationId
        observeStation()
    }

    private fun publishMgp(mgp: MgpData) {
        updateState(mgp)
    }

    private fun mapFrame(it: MgpResponseFrame) = buildInfo(frame = it)

    private fun MgpResponseFrame.toStatus(): MgpViewState {
        return when (mgp.state) {
            MgpPhase.VOTING -> {
                // A null mgp id makes containsId return false.
                val votedFor = mgpProvider.containsId(mgp.id)
                when {
                    // A known winner takes precedence over the user's own vote: VOTING with
                    // won_idx 2 yields VOTING_ROUND_ENDED even after a vote.
                    mgp.won_idx != null -> MgpViewState.VOTING_ROUND_ENDED
                    votedFor -> MgpViewState.VOTED
                    else -> MgpViewState.VOTING
                }
            }
            MgpPhase.RESULTS -> MgpViewState.FINISHED
            MgpPhase.HIDDEN -> MgpViewState.HIDDEN
        }
    }

    private fun updateState(mgp: MgpData) {
        currentMgp = mgp
        mgpLiveData.value = Resource.success(mgp)
    }

    private fun observeStation() {
        mgpProvider.observeChannel(stationId)
    }

    private fun buildInfo(frame: MgpResponseFrame): MgpData {
        // A missing id becomes 0, which is also the key used for the vote lookup below.
        val mgpId = frame.mgp.id ?: 0L

        // With three songs and won_idx 1, winner is the second song; a null won_idx becomes -1,
        // and getOrNull then gives null, as it does for any index out of range.
        return MgpData(
            mgpId = mgpId,
            viewState = frame.toStatus(),
            stationId = frame.station,
            tracks = frame.mgp.songs ?: emptyList(),
            winner = (frame.mgp.songs ?: emptyList()).getOrNull(frame.mgp.won_idx ?: -1),
            userVote = mgpProvider.getMappedId(mgpId),
            buttonColor = frame.mgp.buttonColor,
            messages = frame.mgp.messages,
            images = frame.mgp.images
        )
    }
}
