package nl.teltetro.stream

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import app.ads.UrlBuilder
import app.di.MediaType
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DataSource
import com.squareup.picasso.Picasso
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import nl.teltetro.data.channel.Channel
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.channel.dao.RecentChannelStore
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.data.track.TrackRepository
import nl.teltetro.stream.image.ArtworkLoader
import nl.teltetro.stream.image.PlayerConfig
import nl.teltetro.stream.notification.NotificationHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import timber.log.Timber

/**
 * Plays the live radio channels: a media browser service whose media session is driven by the
 * audio player through ExoPlayer's [MediaSessionConnector]. `playFromMediaId(channelId)` and
 * voice search go through [ChannelPlaybackCallback]; the channel being played is remembered in
 * [RecentChannelStore], published as session metadata (media id = channel id, the current track
 * and its edition in the extras that [PlayerTrack.fromMediaMetadata] reads) and shown in the
 * now-playing notification, which keeps the service in the foreground while it plays.
 */
class StreamService : MediaBrowserServiceCompat(), KoinComponent {

    private val channelRepository: ChannelRepository by inject()
    private val trackRepository: TrackRepository by inject()
    private val recentChannelStore: RecentChannelStore by inject()
    private val urlBuilder: UrlBuilder by inject()
    private val dataSourceFactory: DataSource.Factory by inject()
    private val player: SimpleExoPlayer by inject(named(MediaType.Audio))

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var sessionConnector: MediaSessionConnector
    private lateinit var notificationHolder: NotificationHolder

    private var channel: Channel? = null
    private var trackDisposable = Disposables.disposed()
    private val browseDisposables = CompositeDisposable()
    private var isForeground = false

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSessionCompat(this, TAG).apply {
            packageManager.getLaunchIntentForPackage(packageName)?.let { launchIntent ->
                setSessionActivity(PendingIntent.getActivity(this@StreamService, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE))
            }
            isActive = true
        }
        sessionToken = mediaSession.sessionToken

        sessionConnector = MediaSessionConnector(mediaSession).apply {
            setPlaybackPreparer(
                ChannelPlaybackCallback(::playStream, channelRepository, recentChannelStore, urlBuilder, ::onChannelChanged)
            )
            setMediaMetadataProvider { channelMetadata() }
            setPlayer(player)
        }

        val config = PlayerConfig.Builder(this)
            .setImageLoader(ArtworkLoader(Picasso.get()))
            .build()
        notificationHolder = NotificationHolder(
            this,
            config.notificationFactory,
            config.descriptionAdapterFactory,
            config.imageLoader,
            mediaSession.sessionToken,
            notificationListener
        )
        notificationHolder.setPlayer(player)
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(BROWSABLE_ROOT, null)

    /**
     * The root lists every channel as a playable item whose media id is the channel id.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        if (parentId != BROWSABLE_ROOT) {
            result.sendResult(mutableListOf())
            return
        }
        result.detach()
        browseDisposables.add(
            channelRepository.observeChannels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = { channels -> result.sendResult(channels.map(::browsableItem).toMutableList()) },
                    onError = { error ->
                        Timber.e(error, "Can't load channels to browse")
                        result.sendResult(mutableListOf())
                    }
                )
        )
    }

    private fun browsableItem(channel: Channel): MediaBrowserCompat.MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(channel.id)
            .setTitle(channel.channelName)
            .setIconUri(channel.style.squareLogo?.let(Uri::parse))
            .build()
        return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    /**
     * Called by the preparer with the stream URL of the requested channel.
     */
    private fun playStream(uri: Uri) {
        player.setMediaSource(DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri)))
        player.prepare()
        player.playWhenReady = true
    }

    /**
     * Called by the preparer before playStream: remembers the channel and follows its tracks, the
     * latest one first, then each one the websocket announces.
     */
    private fun onChannelChanged(newChannel: Channel) {
        channel = newChannel
        recentChannelStore.setRecentChannelId(newChannel.id)
        sessionConnector.invalidateMediaSessionMetadata()

        trackDisposable.dispose()
        trackDisposable = trackRepository.getLatestTrack(newChannel.id)
            .toFlowable()
            .onErrorResumeNext(Flowable.empty())
            .concatWith(trackRepository.observeTrackFrames(newChannel.id).map { it.first })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { track ->
                    // A late track of a channel that is no longer played is dropped.
                    if (channel === newChannel) {
                        newChannel.track = track
                        sessionConnector.invalidateMediaSessionMetadata()
                        notificationHolder.invalidate()
                    }
                },
                onError = { error -> Timber.e(error, "Can't follow the tracks of ${newChannel.id}") }
            )
    }

    /**
     * The channel id is the media id; the track fills title, subtitle and artwork, or the channel
     * name stands in while no track is known.
     */
    private fun channelMetadata(): MediaMetadataCompat {
        val channel = channel ?: return MediaMetadataCompat.Builder().build()
        val track = channel.track
        val hasTrack = track.selectorCode.isNotEmpty()
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, channel.id)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, if (hasTrack) track.songTitle else channel.channelName)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, if (hasTrack) track.artistName else null)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, channel.channelName)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, track.coverUrl ?: channel.style.squareLogo)
            .putString(KEY_SELECTOR_CODE, track.selectorCode)
            .apply {
                track.edition?.let { edition ->
                    putLong(KEY_EDITION_POSITION, edition.position.toLong())
                    putLong(KEY_EDITION_ID, edition.editionId)
                    putString(KEY_EDITION_DISPLAY_NAME, edition.displayName)
                }
            }
            .build()
    }

    /**
     * An ongoing notification (playing or buffering) keeps the service in the foreground; when
     * playback stops it may be stopped, and a dismissed notification ends the service.
     */
    private val notificationListener = object : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
            if (ongoing && !isForeground) {
                ContextCompat.startForegroundService(applicationContext, Intent(applicationContext, StreamService::class.java))
                startForeground(notificationId, notification)
                isForeground = true
            } else if (!ongoing && isForeground) {
                stopForeground(false)
                isForeground = false
            }
        }

        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            stopForeground(true)
            isForeground = false
            stopSelf()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Keeps playing without the app's task; stops when nothing plays.
        if (!player.playWhenReady) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        trackDisposable.dispose()
        browseDisposables.dispose()
        notificationHolder.release()
        sessionConnector.setPlayer(null)
        mediaSession.isActive = false
        mediaSession.release()
        player.release()
        super.onDestroy()
    }

    private companion object {
        const val TAG = "StreamService"
        const val BROWSABLE_ROOT = "/"
        const val KEY_SELECTOR_CODE = "nl.teltetro.app.SELECTOR_CODE"
        const val KEY_EDITION_POSITION = "nl.teltetro.app.EDITION_POSITION"
        const val KEY_EDITION_ID = "nl.teltetro.app.EDITION_ID"
        const val KEY_EDITION_DISPLAY_NAME = "nl.teltetro.app.EDITION_DISPLAY_NAME"
    }
}
