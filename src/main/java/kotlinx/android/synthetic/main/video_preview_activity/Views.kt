// View properties of layout video_preview_activity (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.video_preview_activity

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.exoplayer2.ui.PlayerView
import nl.teltetro.app.R

/**
 * Each read calls the activity's findViewById and searches the window's hierarchy again; before
 * setContentView there is no view to find, and the non-null type makes the read throw.
 */
val Activity.videoPreviewToolbar: Toolbar get() = findViewById(R.id.videoPreviewToolbar)
val Activity.videoPreviewPlayerView: PlayerView get() = findViewById(R.id.videoPreviewPlayerView)
val Activity.videoPreviewPlayButton: ImageView get() = findViewById(R.id.videoPreviewPlayButton)
val Activity.videoPreviewSeekBar: SeekBar get() = findViewById(R.id.videoPreviewSeekBar)
val Activity.videoPreviewTimer: TextView get() = findViewById(R.id.videoPreviewTimer)
/**
 * Typed as FrameLayout, so a view of another class under this id throws ClassCastException when
 * read.
 */
val Activity.videoPreviewLoadingIndicator: FrameLayout get() = findViewById(R.id.videoPreviewLoadingIndicator)
val Activity.videoPreviewActionButton: ImageView get() = findViewById(R.id.videoPreviewActionButton)
/**
 * EditText here is the framework class; AppCompat's edit text subclasses it, so either fits this
 * type.
 */
val Activity.videoPreviewVideoCaptionEditText: EditText get() = findViewById(R.id.videoPreviewVideoCaptionEditText)
