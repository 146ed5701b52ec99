/*
 * Drives a preview player and publishes its playback position in milliseconds as LiveData. The
 * activity calls startPositionUpdates when playback starts, and stopPositionUpdates when it
 * pauses, ends or leaves the foreground. onCleared disposes any poll still running. load prepares
 * the media afresh on every call and sets it to play once ready.
 */
package nl.teltetro.ui.video

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import nl.teltetro.ui.base.PlayerViewModel
import java.util.concurrent.TimeUnit

class VideoPreviewViewModel(
  player: SimpleExoPlayer,
  private val dataSourceFactory: DataSource.Factory
) : PlayerViewModel(player) {

  private val player_ = player
  fun getPlayer() = player_

  // ----------------------------------------------------------------------------
  // Position updates
  // ----------------------------------------------------------------------------

  private var positionDisposable: Disposable = Disposables.disposed()

  private val positionLive = MutableLiveData<Int>()
  val position: LiveData<Int>
    get() = positionLive

  fun startPositionUpdates() {
    // Disposing the previous subscription first keeps at most one poll running, even when PLAY
    // arrives repeatedly. The poll completes by itself at STATE_ENDED, so no further positions are
    // published until it is started again.
    positionDisposable.dispose()
    // Polls the playback position until the player reaches STATE_ENDED
    positionDisposable = Observable.interval(0, 16, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
      .takeWhile { player_.playbackState != Player.STATE_ENDED }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { positionLive.value = player_.currentPosition.toInt() }
  }

  fun stopPositionUpdates() {
    positionDisposable.dispose()
  }

  override fun onCleared() {
    super.onCleared()
    positionDisposable.dispose()
  }

  // ----------------------------------------------------------------------------
  // Video loading
  // ----------------------------------------------------------------------------

  override fun load(videoUri: Uri) {
    setMediaUri(videoUri)

    // Unlike the detail screen, preparation is never skipped here, so each call replaces whatever
    // media the player held.
    val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
      .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(videoUri))
    player_.prepare(mediaSource)
    player_.playWhenReady = true
  }
}
