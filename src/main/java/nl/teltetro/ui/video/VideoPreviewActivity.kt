/*
 * Base screen for previewing a video before an action that each subclass defines in
 * onActionClicked, with a caption field, a play/pause button, a seek bar and a remaining-time
 * label. onCreate reads the Uri and an optional caption from the Intent, binds the view model's
 * player and requests the load. The view model's state LiveData flips isPlaying through
 * applyPlaying, which also starts or stops position polling. The position LiveData then moves the
 * seek bar and the label, while onPause and onResume stop or restart polling according to
 * isPlaying.
 */
package nl.teltetro.ui.video

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.di.Status
import app.util.enableBackButton
import app.util.formatMillisAsTime
import app.util.formatSecondsLong
import kotlinx.android.synthetic.main.video_preview_activity.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.ui.base.PlaybackState
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

abstract class VideoPreviewActivity : AppCompatActivity() {

  private val analytics: AnalyticsTracker by inject()
  private val viewModel: VideoPreviewViewModel by viewModel()
  /**
   * Mirrors the last PLAY, PAUSE or ENDED state seen, and is read by the play button and by
   * onResume.
   */
  private var isPlaying: Boolean = false
  var videoUri: Uri? = null
    private set

  override fun onSupportNavigateUp() = true.also { onBackPressed() }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    setContentView(R.layout.video_preview_activity)
    analytics.logScreen(screenName = "video_preview")

    videoUri = intent.extras?.getParcelable(VIDEO_URI_KEY)
    setupViews()

    viewModel.state.observe(this) {
      // States without data are dropped before the status is checked.
      val data = it.data ?: return@observe
      if (it.status == Status.SUCCESS) {
        when (data) {
          PlaybackState.PLAY -> {
            // Runs on every switch from not playing to playing, so the seek bar range and the
            // full-duration label are read again after each pause as well as at the first start.
            if (!isPlaying) {
              // The seek bar works in milliseconds, the same unit as the polled positions, so its
              // progress can be passed to seekTo unchanged.
              videoPreviewSeekBar.max = viewModel.getPlayer().duration.toInt()
              videoPreviewTimer.text = "-${(viewModel.getPlayer().duration / 1000).formatSecondsLong()}"
              videoPreviewLoadingIndicator.visibility = View.GONE
              videoPreviewPlayerView.visibility = View.VISIBLE
              videoPreviewLoadingIndicator.setBackgroundColor(
                ContextCompat.getColor(this, R.color.qBlackTransparent)
              )
            }

            applyPlaying(true)
          }

          PlaybackState.PAUSE -> applyPlaying(false)
          PlaybackState.ENDED -> applyPlaying(false)
          else -> Unit
        }
      }
    }

    viewModel.position.observe(this) {
      val msg = "PROGRESS_LOG progress = $it videoPreviewSeekBar.max = ${videoPreviewSeekBar.max}"
      Timber.d(msg)

      videoPreviewSeekBar.progress = it
      videoPreviewTimer?.run {
        // For example, a max of 90000 and a position of 30000 leave 60000 ms, shown with a leading
        // minus as time remaining.
        val remainingMillis = videoPreviewSeekBar.max - it
        text = "-${remainingMillis.formatMillisAsTime()}"
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Polling stops while the screen is not in the foreground.
    viewModel.stopPositionUpdates()
  }

  override fun onResume() {
    super.onResume()
    // Restarted only if the last state was PLAY, so a paused or ended video stays still.
    if (isPlaying) viewModel.startPositionUpdates()
  }

  abstract fun onActionClicked()

  private fun setupViews() {
    setSupportActionBar(videoPreviewToolbar)
    supportActionBar?.enableBackButton(R.drawable.appbar_icon_close)
    supportActionBar?.setDisplayShowTitleEnabled(false)

    // An empty or absent caption leaves the text field as the layout defines it.
    intent.getStringExtra(VIDEO_CAPTION_KEY)?.let { caption ->
      if (caption.isNotEmpty()) videoPreviewVideoCaptionEditText.setText(caption)
    }

    videoPreviewPlayerView.player = viewModel.getPlayer()
    // Without a Uri, no load is requested.
    videoUri?.let { viewModel.load(it) }

    videoPreviewPlayButton.setOnClickListener {
      if (isPlaying) viewModel.pause() else viewModel.play()
    }

    videoPreviewSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = Unit
      override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
      // Seeking happens only when the finger lifts, not on each progress change while dragging.
      override fun onStopTrackingTouch(seekBar: SeekBar) {
        viewModel.seekTo(seekBar.progress.toLong())
      }
    })

    videoPreviewActionButton.setOnClickListener {
      onActionClicked()
    }
  }

  /**
   * Keeps polling, the button icon and isPlaying in step. Playing starts position updates and
   * shows the pause icon, while anything else stops the updates and shows the play icon.
   */
  private fun applyPlaying(playing: Boolean) {
    @DrawableRes val resId: Int
    if (playing) {
      viewModel.startPositionUpdates()
      resId = R.drawable.icon_pause_clean
    } else {
      viewModel.stopPositionUpdates()
      resId = R.drawable.icon_play_clean
    }
    videoPreviewPlayButton.setImageResource(resId)
    isPlaying = playing
  }

  companion object {
    protected const val VIDEO_URI_KEY = "VIDEO_FILE_URI"
    protected const val VIDEO_CAPTION_KEY = "VIDEO_CAPTION"
  }
}
