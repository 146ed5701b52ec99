package nl.teltetro.ui.video

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.upstream.DataSource
import d.e.a.b.m1.c0
import d.e.a.b.z0
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import nl.teltetro.ui.base.PlayerViewModel
import java.util.concurrent.TimeUnit

class VideoPreviewViewModel(
  player: z0,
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

  /**
   * Called on every PLAY state, so repeated starts must not stack intervals.
   */
  fun startPositionUpdates() {
    // Cancels any earlier polling first. The new interval ticks immediately, then every 16 ms
    // (about 60 updates per second).
    positionDisposable.d()
    // Polls the playback position until the player reaches state 4 ("ended")
    positionDisposable = Observable.interval(0, 16, TimeUnit.MILLISECONDS)
      .Y { player_.d() != 4 }
      .G(AndroidSchedulers.mainThread())
      .R { positionLive.o(player_.Z().toInt()) }
  }

  fun stopPositionUpdates() {
    positionDisposable.d()
  }

  /**
   * Disposes polling so the interval does not outlive the view model.
   */
  override fun onCleared() {
    super.onCleared()
    positionDisposable.d()
  }

  // ----------------------------------------------------------------------------
  // Video loading
  // ----------------------------------------------------------------------------

  override fun load(videoUri: Uri) {
    setMediaUri(videoUri)

    // Unlike the detail model, a new source is always built, even for a prepared player.
    val mediaSource = c0.a(dataSourceFactory)
      .b(videoUri)
    player_.G0(mediaSource)
    player_.D(true)
  }
}
