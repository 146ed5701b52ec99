// View properties of layout video_detail_activity (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.video_detail_activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import nl.teltetro.app.R
import nl.teltetro.ui.base.QErrorLayout

/**
 * PlayerView is the ExoPlayer UI class; each read repeats the activity-wide search, and before
 * setContentView there is nothing to find, so the non-null read throws.
 */
val Activity.videoDetailVideoPlayer: PlayerView get() = findViewById(R.id.videoDetailVideoPlayer)
val Activity.videoDetailLoader: View get() = findViewById(R.id.videoDetailLoader)
val Activity.videoDetailError: QErrorLayout get() = findViewById(R.id.videoDetailError)
val Activity.videoDetailBack: ImageView get() = findViewById(R.id.videoDetailBack)
/**
 * The property name matches the id exo_position exactly, underscore included; it is the only
 * property here that is not in camel case.
 */
val Activity.exo_position: TextView get() = findViewById(R.id.exo_position)
val Activity.replayButton: ImageView get() = findViewById(R.id.replayButton)
