/*
 * Holds the player screen's state as LiveData: the channel list, the selected channel, its paged
 * tracks, the upcoming track, ratings and program info. Construction loads channels, and each
 * successful load picks a selection if none exists and subscribes to track frames for every
 * channel. Selecting a channel feeds trackList through Transformations, and the paged list and its
 * loading states follow it by switchMap. A weak paging callback on the current PagedList reports
 * insertions and refetches the upcoming track when the list first fills. onCleared detaches that
 * callback, disposes every Rx subscription and forwards to the delegated presenter.
 */
package nl.teltetro.ui.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import app.di.Event
import app.di.Resource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo

import nl.teltetro.data.broadcast.ProgramResponse
import nl.teltetro.data.channel.Channel
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.data.track.TrackRepository
import nl.teltetro.ui.mgp.MgpPresenter
import nl.teltetro.ui.base.NoOpPagerListener

import java.util.NoSuchElementException
import timber.log.Timber

import androidx.paging.PagedList

class PlayerViewModel(
        private val channelRepository: ChannelRepository,
        private val trackRepository: TrackRepository,
        private val ratingRepository: RatingRepository,
        private val mgpDelegate: MgpPresenter
) : ViewModel(), MgpPresenter by mgpDelegate {

    /**
     * Read only when channels load and nothing is selected yet; set from outside through
     * setFallbackChannel.
     */
    private var fallbackChannel: Channel? = null

    private val disposables = CompositeDisposable()
    /**
     * Starts out disposed, so the first observeProgramChanges can call dispose() without a null
     * check; each call replaces it, keeping one program subscription live.
     */
    private var programDisposable: Disposable = Disposables.disposed()
    /**
     * Kept apart from disposables so that observeChannelTracks can clear just the per-channel
     * track-frame subscriptions on each reload.
     */
    private val trackDisposables = CompositeDisposable()

    private val upcomingTrack = MediatorLiveData<Resource<PlayerTrack>>()
    private val channels = MutableLiveData<Resource<List<Channel>>>()
    private val selectedChannel = MutableLiveData<Channel>()
    private val trackRating = MutableLiveData<Pair<PlayerTrack, Rating>>()
    private val ratedTracks = MutableLiveData<Resource<Event<Pair<PlayerTrack, Rating>>>>()
    /**
     * Each selected channel yields a fresh paged-track source from the repository; the four
     * switchMaps below follow that source, so changing selectedChannel swaps the list and all its
     * states together.
     */
    private val trackList = Transformations.map(selectedChannel) { trackRepository.getPagedTracks(it.id) }
    private val pagedTracks = Transformations.switchMap(trackList) { it.pagedList }
    private val initialLoadingState = Transformations.switchMap(trackList) { it.initialLoadingState }
    private val loadMoreState = Transformations.switchMap(trackList) { it.loadMoreState }
    private val refreshState = Transformations.switchMap(trackList) { it.refreshState }
    private val trackChanges = MutableLiveData<Event<ListUpdateEvent>>()
    private val programInfo = MutableLiveData<Pair<String, ProgramResponse?>>()

    /**
     * Attaches the paging callback to each new PagedList that the switchMap emits; the list holds
     * the callback weakly, so trackListCallback is kept as a field to stay reachable.
     */
    private val pagedTracksObserver = Observer<PagedList<PlayerTrack>> { list ->
        list?.addWeakCallback(null, trackListCallback)
    }

    /**
     * Treats an insert as the first page arriving when countBefore is 0 and countAfter equals the
     * list size, e.g. 0 and 20 with size 20, and then fetches the upcoming track; a later page
     * such as 20 and 20 with size 40 only emits a ListUpdateEvent.
     */
    private val trackListCallback = object : NoOpPagerListener() {
        override fun onInserted(countBefore: Int, countAfter: Int) {
            val pagedList = pagedTracks.value
            if (pagedList != null) {
                val size = pagedList.size
                val firstTrackChanged = countBefore == 0 && countAfter == size
                if (firstTrackChanged) {
                    fetchUpcomingTrack()
                }
                trackChanges.value = Event(ListUpdateEvent(countBefore, countAfter, firstTrackChanged))
            }
        }
    }

    init {
        loadChannels()
        // observeForever keeps the switchMap chain active without a lifecycle owner, so the
        // callback gets attached even when no UI is observing; onCleared must remove this
        // observer.
        pagedTracks.observeForever(pagedTracksObserver)
    }

    private fun loadChannels() {
        // Marks channels as loading while keeping any earlier data; the empty-list filter means an
        // empty result changes neither the selection nor the track subscriptions.
        channelRepository.getChannels()
                .doOnSubscribe { channels.value = Resource.loading(channels.value?.data) }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { !it.isEmpty() }
                .subscribe({ list ->
                    channels.value = Resource.success(list)

                    // Keeps an existing selection across reloads; otherwise it takes the fallback
                    // channel, or else the first channel, which the filter guarantees exists.
                    if (selectedChannel.value == null) {
                        selectedChannel.value = fallbackChannel ?: list.first()
                    }

                    observeChannelTracks(list)
                }, {
                    channels.value = Resource.error(it)
                    Timber.e(it, "Failed to get channels")
                }).addTo(disposables)
    }

    private fun observeChannelTracks(list: List<Channel>) {
        // Clears earlier subscriptions first, so a reload does not leave duplicate listeners for
        // the same channel.
        trackDisposables.clear()

        val channelIds = list.map(Channel::id)

        channelIds.forEach { channelId ->

            trackRepository.observeTrackFrames(channelId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (currentTrack, nextTrack) ->
                        Timber.d("New track for channel: $channelId. Track: $currentTrack")

                        val channels = channels.value?.data

                        if (channels != null) {
                            // Mutates the Channel object in place and re-emits the same list; with
                            // duplicate ids, lastOrNull updates only the last matching entry.
                            channels
                                    .lastOrNull { it.id == channelId }
                                    ?.track = currentTrack

                            this.channels.value = Resource.success(channels)

                            handleTrackUpdate(channelId, nextTrack)
                        }
                    }, {
                        Timber.e(it, "Error while monitoring track changes for channel $channelId")
                    })
                    .addTo(trackDisposables)
        }
    }

    /**
     * Acts only for the selected channel: it reruns the paged source and, when tracks are shown,
     * publishes the frame's next track, or a NoSuchElementException error when the frame has none.
     */
    private fun handleTrackUpdate(channelId: String, nextTrack: PlayerTrack?) {
        val selectedChannel = selectedChannel.value

        if (selectedChannel?.id == channelId) {
            invalidateTrackList()

            // If there are currently no tracks present then we should not update the upcoming track.
            val items = pagedTracks.value ?: emptyList<PlayerTrack>()

            if (!items.isEmpty()) {
                val resource = if (nextTrack == null) {
                    Resource.error<PlayerTrack>(NoSuchElementException("No upcoming track for $channelId"))
                } else {
                    Resource.success(nextTrack)
                }
                upcomingTrack.value = resource
            }
        }
    }

    /**
     * Returns silently when no channel is selected; otherwise it sets loading, then success on an
     * item, error on failure, and a NoSuchElementException error on completion.
     */
    private fun fetchUpcomingTrack() {
        val channelId = selectedChannel.value?.id ?: return
        upcomingTrack.value = Resource.loading()

        trackRepository.observeLatestTrack(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    upcomingTrack.value = Resource.success(it)
                }, {
                    Timber.d("No upcoming track for channel: $channelId")
                    upcomingTrack.value = Resource.error(it)
                }, {
                    upcomingTrack.value = Resource.error(NoSuchElementException())
                })
                .addTo(disposables)
    }

    fun invalidateTrackList() {
        // Uses the source's retryFailedAction, while retryInitialLoad below uses retryAction.
        trackList.value?.retryFailedAction?.invoke()
    }

    fun retryInitialLoad() {
        trackList.value?.retryAction?.invoke()
    }

    fun getChannels(): LiveData<Resource<List<Channel>>> {
        return channels
    }

    /**
     * On success it publishes the rating paired with the track; on failure it posts null, so
     * trackRating observers must handle null.
     */
    fun loadTrackRating(track: PlayerTrack) {
        ratingRepository.getWeeklyRating(track)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    trackRating.setValue(track to it)
                }, { throwable ->
                    Timber.e(throwable, "Failed to fetch rating for $track")
                    trackRating.postValue(null)
                }).addTo(disposables)
    }

    fun getFallbackChannel(): Channel? {
        return fallbackChannel
    }

    fun getInitialLoadingState(): LiveData<Resource<*>> {
        return initialLoadingState
    }

    fun getTrackChanges(): LiveData<Event<ListUpdateEvent>> {
        return trackChanges
    }

    fun getLoadMoreState(): LiveData<Resource<*>> {
        return loadMoreState
    }

    /**
     * Disposes the previous program subscription first, so only one channel's program is observed;
     * an error sets programInfo to null.
     */
    fun observeProgramChanges(channelId: String) {
        programDisposable.dispose()

        programDisposable = channelRepository.observeProgram(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    programInfo.value = pair
                }, {
                    Timber.e(it, "Failed to observe program changes")
                    programInfo.value = null
                })
    }

    fun getProgramInfo(): LiveData<Pair<String, ProgramResponse?>> = programInfo

    /**
     * Wraps the track and rating pair in an Event in both the success and the error Resource, and
     * reloads the weekly rating either way.
     */
    fun rateTrack(track: PlayerTrack, rating: Rating) {
        ratingRepository.postVote(track, rating)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            ratedTracks.value = Resource.success(Event(track to rating))
                            loadTrackRating(track)
                        }, {
                    ratedTracks.value = Resource.errorWithData(it, Event(track to rating))
                    loadTrackRating(track)
                })
                .addTo(disposables)
    }

    fun getRatedTracks(): LiveData<Resource<Event<Pair<PlayerTrack, Rating>>>> {
        return ratedTracks
    }

    fun getPagedTracks(): LiveData<PagedList<PlayerTrack>> {
        return pagedTracks
    }

    fun getTrackRating(): LiveData<Pair<PlayerTrack, Rating>> {
        return trackRating
    }

    fun getUpcomingTrack(): LiveData<Resource<PlayerTrack>> {
        return upcomingTrack
    }

    fun getSelectedChannel(): LiveData<Channel> {
        return selectedChannel
    }

    fun setFallbackChannel(channel: Channel?) {
        this.fallbackChannel = channel
    }

    fun selectChannel(channel: Channel) {
        // Compares by equals, so reselecting an equal channel changes nothing.
        if (selectedChannel.value == channel) {
            return
        }

        // Detaches the callback from the old list before the switch, so its inserts no longer
        // drive the upcoming track or ListUpdateEvents.
        pagedTracks.value?.removeWeakCallback(trackListCallback)

        upcomingTrack.value = null
        trackRating.value = null

        // Set last, after the old channel's upcoming track and rating are cleared, because this
        // triggers the new trackList.
        selectedChannel.value = channel
    }

    /**
     * Unwinds init and every subscription before clearing the delegate; super<ViewModel> names
     * ViewModel's implementation explicitly, since MgpPresenter also has an onCleared.
     */
    public override fun onCleared() {
        pagedTracks.value?.removeWeakCallback(trackListCallback)
        pagedTracks.removeObserver(pagedTracksObserver)
        trackDisposables.clear()
        disposables.clear()
        programDisposable.dispose()
        mgpDelegate.onCleared()
        super<ViewModel>.onCleared()
    }
}
