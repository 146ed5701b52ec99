/*
 * Plays one video full screen from a Uri passed in the launch Intent, keeping sticky immersive
 * mode on. onCreate reads the Uri, attaches the view model's player to the player view, then
 * loadVideo checks connectivity and hands the Uri to the view model. The view model's state
 * LiveData decides which of the loader, error view, player and replay button are visible. The
 * error view's retry calls loadVideo again, and the replay button asks the view model to restart.
 */
package nl.teltetro.ui.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.di.Status
import app.util.enableStickyImmersive
import app.util.isNetworkConnected
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.video_detail_activity.*
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.ui.base.PlaybackState
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoDetailActivity : AppCompatActivity() {

  private val viewModel: VideoDetailViewModel by viewModel()
  private val analytics: AnalyticsTracker by inject()
  /**
   * Null when the Intent carries no Uri extra, in which case loadVideo shows the default error
   * instead of loading.
   */
  private var videoUri: Uri? = null

  override fun onSupportNavigateUp() = true.also { onBackPressed() }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.video_detail_activity)
    enableStickyImmersive(this)
    analytics.logScreen(screenName = "video_detail")

    videoUri = intent.extras?.getParcelable(VIDEO_URI)
    // The player is attached before setupListeners triggers the first load.
    videoDetailVideoPlayer.player = viewModel.getPlayer()
    setupListeners()

    // SUCCESS with PLAY reveals the player and hides the loader, error and replay button. ENDED
    // swaps the position label for the replay button. Other states and statuses leave the views as
    // they are.
    viewModel.state.observe(this) {
      when (it.status) {
        Status.SUCCESS -> {
          when (it.data) {
            PlaybackState.PLAY -> {
              videoDetailLoader.visibility = View.GONE
              videoDetailError.visibility = View.GONE
              videoDetailVideoPlayer.visibility = View.VISIBLE
              exo_position.visibility = View.VISIBLE
              replayButton.visibility = View.GONE
            }
            PlaybackState.ENDED -> {
              exo_position.visibility = View.GONE
              replayButton.visibility = View.VISIBLE
            }
            else -> Unit
          }
        }

        Status.ERROR -> {
          // The error is reported only when the state carries one, but the views switch to the
          // default error either way.
          it.error?.let { error -> FirebaseCrashlytics.getInstance().recordException(error) }
          videoDetailLoader.visibility = View.GONE
          videoDetailError.showDefaultError()
          videoDetailError.visibility = View.VISIBLE
          videoDetailVideoPlayer.visibility = View.GONE
        }

        else -> Unit
      }
    }
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Reapplied each time the window regains focus.
    if (hasFocus) enableStickyImmersive(this)
  }

  private fun setupListeners() {
    // The first load runs here, so it happens once per onCreate.
    loadVideo()

    // Retry goes through the same connectivity check as the first load.
    videoDetailError.onRetry = { loadVideo() }

    videoDetailBack.setOnClickListener {
      onBackPressed()
    }

    replayButton.setOnClickListener {
      viewModel.restart()
    }
  }

  private fun loadVideo() {
    // The loader is shown and the error hidden up front. Each failing branch below hides the
    // loader again, while a successful load leaves it up until the state observer sees PLAY.
    videoDetailLoader.visibility = View.VISIBLE
    videoDetailError.visibility = View.GONE

    when {
      // With network but no Uri, the default error is shown. Without network, the no-internet
      // error is shown even when a Uri exists.
      isNetworkConnected() -> videoUri?.let { viewModel.load(it) } ?: run {
        videoDetailLoader.visibility = View.GONE
        videoDetailError.showDefaultError()
        videoDetailError.visibility = View.VISIBLE
        videoDetailVideoPlayer.visibility = View.GONE
      }
      else -> {
        videoDetailLoader.visibility = View.GONE
        videoDetailError.showNoInternetError()
        videoDetailError.visibility = View.VISIBLE
        videoDetailVideoPlayer.visibility = View.GONE
      }
    }
  }

  companion object {
    private const val VIDEO_URI = "VIDEO_URI"

    /**
     * The Uri travels as a Parcelable extra under VIDEO_URI, which onCreate reads back.
     */
    fun start(context: Context, videoUri: Uri) {
      context.startActivity(
        Intent(context, VideoDetailActivity::class.java)
          .putExtra(VIDEO_URI, videoUri)
      )
    }
  }
}
