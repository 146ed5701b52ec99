package nl.teltetro.data.track

import androidx.lifecycle.y
import app.di.PagedResource
import app.di.Resource
import c.q.i_2
import f.a.f_2
import f.a.k_2
import f.a.t
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.websocket.SubscriptionManager
import nl.teltetro.data.websocket.TrackResponseFrame

class TrackRepository(
    private val api: ApiService,
    private val socket: SubscriptionManager
){
    /**
     * first() throws on an empty items list, so a station with no plays ends in an error, not a
     * track.
     */
    fun getLatestTrack(channelId: String): t<PlayerTrack> =
        api.getTrackPlays(
            limit = 1,
            reversed = false,
            station = channelId
        )
            .p(TracksResponse::items)
            .p { it.first() }
            .p { PlayerTrack.from(it, channelId) }

    /**
     * The first play's next track is mapped only when it exists. An empty items list makes first()
     * throw.
     */
    fun observeLatestTrack(channelId: String): k_2<PlayerTrack> =
        api.getTrackPlays(
            limit = 1,
            reversed = true,
            station = channelId
        )
            .p(TracksResponse::items)
            .j { it.first().next != null }
            .i { it.first().next }
            .i { PlayerTrack.from(it, channelId) }

    /**
     * Pairs the frame's track with its following track, or with null when the frame has no next.
     */
    fun observeTrackFrames(channelId: String): f_2<Pair<PlayerTrack, PlayerTrack?>> =
        socket.observeFrame(SubscriptionManager.createJoinAction(channelId), TrackResponseFrame::class.java)
            .R { frame ->
                PlayerTrack.fromTrackResponseFrame(frame) to frame.track.next
                    ?.let { PlayerTrack.from(it, frame.station) }
            }

    fun getPagedTracks(channelId: String): PagedResource<PlayerTrack> {
        // These three holders are shared by dataSource and the returned PagedResource, so both see
        // the same load states.
        val initialLoadingState: y<Resource<*>> = y()
        val loadingMoreState: y<Resource<*>> = y()
        val refreshingState: y<Resource<*>> = y()
        val dataSource = TrackDataSource(api, channelId, initialLoadingState, loadingMoreState, refreshingState)

        // The factory returns the one dataSource built above every time, so retryAfter, retryAll
        // and d act on the instance that loads pages.
        val dataSourceFactory = object : c.q.d_2.b_2<String, TrackResponse>() {
            override fun a(): c.q.d_2<String, TrackResponse> = dataSource
        }.b { PlayerTrack.from(it, channelId) }

        val config = i_2.f_2.a()
            .c(20)
            .d(20)
            .e(10)
            .a()

        val data = c.q.f_2(dataSourceFactory, config)

        return PagedResource(
            data.a(),
            initialLoadingState,
            refreshingState,
            loadingMoreState,
            onRetryLoad = dataSource::retryAfter,
            onRetry = dataSource::retryAll,
            onRefresh = dataSource::d
        )
    }
}
