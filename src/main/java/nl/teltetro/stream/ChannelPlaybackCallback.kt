/*
 * Turns media-session prepare requests into a chosen channel and its stream URI. Each prepare path
 * gets the channel list, either from a volatile cache filled after the first successful load or
 * from the repository. It picks one channel, builds its audio URL with the URL builder, and passes
 * both to the two constructor callbacks on the main thread. One subscription field holds the
 * lookup in flight, and each new request disposes it first, so an earlier lookup is dropped. A
 * prepare call without an id reuses the stored recent channel id.
 */
package nl.teltetro.stream

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import app.ads.UrlBuilder
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.channel.Channel
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.channel.dao.RecentChannelStore
import timber.log.Timber

class ChannelPlaybackCallback(
    private val onItemPrepared: (mediaUri: Uri) -> Unit,
    private val channelRepository: ChannelRepository,
    private val recentChannelStore: RecentChannelStore,
    private val audioStreamUrlBuilder: UrlBuilder,
    private val onChannelChanged: (Channel) -> Unit
) : MediaSessionConnector.PlaybackPreparer {

    /**
     * Starts out already disposed, so the dispose() call at the start of the first request does
     * nothing.
     */
    private var subscription: Disposable = Disposables.disposed()

    /**
     * Volatile because doOnSuccess writes it on an io thread while prepare calls read it on their
     * own thread. It is null until the first load succeeds and is never cleared, so later changes
     * in the repository are not picked up.
     */
    @Volatile
    private var cachedChannels: List<Channel>? = null

    // PLAY_FROM_MEDIA_ID | PLAY_FROM_SEARCH | PREPARE_FROM_MEDIA_ID | PREPARE_FROM_SEARCH
    override fun getSupportedPrepareActions(): Long {
        return 101376L
    }

    override fun onPrepare(playWhenReady: Boolean) {
        // If no recent id is stored, nothing is prepared. Otherwise the request goes through the
        // media-id path with null extras.
        recentChannelStore.recentChannelId?.let {
            onPrepareFromMediaId(it, playWhenReady, null)
        }
    }

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
    }

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
        Timber.d("Request to play '$query' received!")

        // The cache is checked when the request arrives, so two requests made before the first
        // load finishes each query the repository.
        val channels =
            cachedChannels?.let { Single.just(it) } ?: channelRepository.observeChannels()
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
                    Timber.d("Starting channel :$channel ")
                    onChannelChanged(channel)
                    onItemPrepared(uri)
                },
                onError = { e: Throwable -> Timber.e(e, "Can't resolve channel for query: $query") })
    }

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        Timber.d("Request to play $mediaId received!")

        val channels =
            cachedChannels?.let { Single.just(it) } ?: channelRepository.observeChannels()
                .doOnSuccess { cachedChannels = it }

        subscription.dispose()
        // There is no fallback here, unlike search. An unknown id makes !! throw, the error
        // handler only logs it, and neither callback runs.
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
                onError = { e -> Timber.e(e, "Can't play channel: $mediaId") })
    }

    override fun onCommand(
        player: Player,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ): Boolean {
        // False tells the connector that no custom command was handled here.
        return false
    }
}
