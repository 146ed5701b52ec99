package nl.teltetro.stream

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import app.ads.UrlBuilder
import d.e.a.b.h1.b.a.i_2
import d.e.a.b.p0
import d.e.a.b.v
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.channel.Channel
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.channel.dao.RecentChannelStore

class ChannelPlaybackCallback(
    private val onItemPrepared: (mediaUri: Uri) -> Unit,
    private val channelRepository: ChannelRepository,
    private val recentChannelStore: RecentChannelStore,
    private val audioStreamUrlBuilder: UrlBuilder,
    private val onChannelChanged: (Channel) -> Unit
) : i_2 {

    /**
     * Starts already disposed so the first request's dispose() call is harmless; each new request
     * cancels the previous one, so only the latest lookup reaches the callbacks.
     */
    private var subscription: Disposable = Disposables.disposed()

    /**
     * Written from doOnSuccess on an io thread and read on the caller's thread. Once filled it is
     * never cleared here, so later requests reuse the first fetched list.
     */
    @Volatile
    private var cachedChannels: List<Channel>? = null

    // PLAY_FROM_MEDIA_ID | PLAY_FROM_SEARCH | PREPARE_FROM_MEDIA_ID | PREPARE_FROM_SEARCH
    override fun m(): Long {
        return 101376L
    }

    override fun l(playWhenReady: Boolean) {
        // Nothing happens when no recent channel id is stored.
        recentChannelStore.getRecentChannelId()?.let {
            o(it, playWhenReady, null)
        }
    }

    override fun p(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
    }

    override fun d(query: String, playWhenReady: Boolean, extras: Bundle?) {
        o.a.a.a("Request to play '$query' received!")

        // A cached list skips the repository; only the repository path fills the cache.
        val channels =
            cachedChannels?.let { Single.just(it) } ?: channelRepository.getChannels()
                .doOnSuccess { cachedChannels = it }

        subscription.dispose()
        // The name match ignores case; if nothing matches, it falls back to id "teltetro_nl". If
        // that is missing too, or the list is empty, first throws and onError only logs. Lookup
        // runs on io, callbacks on main, and onChannelChanged always comes before onItemPrepared.
        subscription = channels
            .map { channels ->
                channels.firstOrNull { it.channelName.equals(query, ignoreCase = true) }
                    ?: channels.first { it.id == "teltetro_nl" }
            }
            .map { channel -> channel to audioStreamUrlBuilder.buildUrl(channel.audioUrl) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { (channel: Channel, uri: Uri) ->
                    o.a.a.a("Starting channel :$channel ")
                    onChannelChanged(channel)
                    onItemPrepared(uri)
                },
                onError = { e: Throwable -> o.a.a.e(e, "Can't resolve channel for query: $query") })
    }

    override fun o(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        o.a.a.a("Request to play $mediaId received!")

        val channels =
            cachedChannels?.let { Single.just(it) } ?: channelRepository.getChannels()
                .doOnSuccess { cachedChannels = it }

        subscription.dispose()
        // An unknown mediaId makes !! throw, so onError logs it and neither callback runs.
        subscription = channels
            .map { channels -> channels.find { it.id == mediaId }!! }
            .map { channel -> channel to audioStreamUrlBuilder.buildUrl(channel.audioUrl) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { (channel, uri) ->
                    onChannelChanged(channel)
                    onItemPrepared(uri)
                },
                onError = { e -> o.a.a.e(e, "Can't play channel: $mediaId") })
    }

    override fun a(
        player: p0,
        controlDispatcher: v,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ): Boolean {
        return false
    }
}
