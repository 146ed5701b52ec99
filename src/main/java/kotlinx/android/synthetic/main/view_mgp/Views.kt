// View properties of layout view_mgp (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.view_mgp

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import nl.teltetro.app.R
import nl.teltetro.ui.mgp.MgpSongView

/**
 * Declared on View, so the search covers only the receiver's subtree; called on a view that does
 * not hold these children, the lookup finds nothing and the non-null type makes the read throw.
 */
val View.firstOptionSongView: MgpSongView get() = findViewById(R.id.firstOptionSongView)
val View.secondOptionSongView: MgpSongView get() = findViewById(R.id.secondOptionSongView)
val View.headerImage: ImageView get() = findViewById(R.id.headerImage)
val View.runningContainer: LinearLayout get() = findViewById(R.id.runningContainer)
val View.finishedContainer: LinearLayout get() = findViewById(R.id.finishedContainer)
/**
 * mgpBottomDivider and viewInBetweenSongs are plain View, so any view class under their ids is
 * accepted.
 */
val View.mgpBottomDivider: View get() = findViewById(R.id.mgpBottomDivider)
val View.runningTitleLabel: TextView get() = findViewById(R.id.runningTitleLabel)
val View.finishedDescriptionLabel: TextView get() = findViewById(R.id.finishedDescriptionLabel)
val View.finishedTitleLabel: TextView get() = findViewById(R.id.finishedTitleLabel)
/**
 * Button here is the framework class; AppCompat's button subclasses it, so either fits.
 */
val View.listenToButton: Button get() = findViewById(R.id.listenToButton)
val View.viewInBetweenSongs: View get() = findViewById(R.id.viewInBetweenSongs)
