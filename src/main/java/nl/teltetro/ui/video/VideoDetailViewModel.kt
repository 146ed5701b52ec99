/*
 * Prepares a progressive media source for the given Uri on the injected player and sets it to play
 * as soon as it is ready. Preparation is skipped when the player already reports the ready state,
 * so a repeated load leaves the loaded media in place while playWhenReady is still set.
 */
package nl.teltetro.ui.video

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.SimpleExoPlayer
import nl.teltetro.ui.base.PlayerViewModel

class VideoDetailViewModel(
  player: SimpleExoPlayer,
  private val dataSourceFactory: DataSource.Factory
) : PlayerViewModel(player) {

  /**
   * Keeps the constructor player so that getPlayer hands the view this same instance.
   */
  private val player_ = player
  fun getPlayer() = player_

  // ----------------------------------------------------------------------------
  // Video loading
  // ----------------------------------------------------------------------------

  override fun load(videoUri: Uri) {
    setMediaUri(videoUri)

    // State 3 is "ready": an already prepared player is not prepared again
    if (player_.playbackState != 3) {
      val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
        .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(videoUri))
      player_.prepare(mediaSource)
    }
    player_.playWhenReady = true
  }
}
