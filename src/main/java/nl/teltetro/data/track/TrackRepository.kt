/*
 * Gives one channel's tracks in four forms: the latest play as a Single, the following track as a
 * Maybe, live plays from a socket subscription as a Flowable, and a paged list backed by
 * TrackDataSource. REST results are mapped to PlayerTrack with the channel id passed in, while the
 * next track in a socket frame uses the frame's own station. getPagedTracks ties shared LiveData
 * states and retry and refresh actions into one PagedResource.
 */
package nl.teltetro.data.track

import androidx.lifecycle.MutableLiveData
import app.di.PagedResource
import app.di.Resource
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.websocket.SubscriptionManager
import nl.teltetro.data.websocket.TrackResponseFrame

class TrackRepository(
    private val api: ApiService,
    private val socket: SubscriptionManager
){
    /**
     * Takes the first item of a one-item page; first() throws on an empty items list, so the
     * Single then fails with NoSuchElementException.
     */
    fun getLatestTrack(channelId: String): Single<PlayerTrack> =
        api.getTrackPlays(
            limit = 1,
            next = false,
            channelId = channelId
        )
            .map(TracksResponse::items)
            .map { it.first() }
            .map { PlayerTrack.fromTrackResponse(it, channelId) }

    /**
     * Completes empty when the first play has no next track; an empty items list makes first()
     * throw, so the Maybe fails instead.
     */
    fun observeLatestTrack(channelId: String): Maybe<PlayerTrack> =
        api.getTrackPlays(
            limit = 1,
            next = true,
            channelId = channelId
        )
            .map(TracksResponse::items)
            .filter { it.first().next != null }
            .map { it.first().next!! }
            .map { PlayerTrack.fromTrackResponse(it, channelId) }

    /**
     * Each frame becomes a pair of the current track and the next track, or null as second when
     * the frame has none.
     */
    fun observeTrackFrames(channelId: String): Flowable<Pair<PlayerTrack, PlayerTrack?>> =
        socket.join(SubscriptionManager.plays(channelId), TrackResponseFrame::class.java)
            .map { frame ->
                PlayerTrack.fromTrackResponseFrame(frame) to frame.track.next
                    ?.let { PlayerTrack.fromTrackResponse(it, frame.station) }
            }

    /**
     * The three MutableLiveData are made once per call and handed to every TrackDataSource the
     * factory builds, so observers of the PagedResource keep the same state streams across
     * invalidation.
     */
    fun getPagedTracks(channelId: String): PagedResource<PlayerTrack> {
        val initialLoadingState: MutableLiveData<Resource<*>> = MutableLiveData()
        val loadingMoreState: MutableLiveData<Resource<*>> = MutableLiveData()
        val refreshingState: MutableLiveData<Resource<*>> = MutableLiveData()
        var dataSource = TrackDataSource(api, channelId, initialLoadingState, loadingMoreState, refreshingState)

        // The factory reuses dataSource until it is invalidated and then builds a new one, so retryAfter,
        // retryAll and invalidate act on the instance that currently loads pages.
        val dataSourceFactory = object : DataSource.Factory<String, TrackResponse>() {
            override fun create(): DataSource<String, TrackResponse> {
                if (dataSource.isInvalid) {
                    dataSource = TrackDataSource(api, channelId, initialLoadingState, loadingMoreState, refreshingState)
                }
                return dataSource
            }
        }.map { PlayerTrack.fromTrackResponse(it, channelId) }

        // Pages and the first load hold 20 items each; with a prefetch distance of 10, the next
        // page is requested once the list is read within 10 items of its loaded end.
        val config = PagedList.Config.Builder()
            .setPageSize(20)
            .setInitialLoadSizeHint(20)
            .setPrefetchDistance(10)
            .build()

        val data = LivePagedListBuilder(dataSourceFactory, config)

        // retryFailedAction replays only an empty later page, retryAction replays stored failures
        // or invalidates, and refreshAction always invalidates.
        return PagedResource(
            pagedList = data.build(),
            initialLoadingState = initialLoadingState,
            refreshState = refreshingState,
            loadMoreState = loadingMoreState,
            retryFailedAction = { dataSource.retryAfter() },
            retryAction = { dataSource.retryAll() },
            refreshAction = { dataSource.invalidate() }
        )
    }
}
