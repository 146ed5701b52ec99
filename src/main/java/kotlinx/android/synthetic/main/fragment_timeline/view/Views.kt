// View properties read through layout fragment_timeline's views (kotlin-android-extensions' synthetic views):
// the toolbar items come from toolbar_timeline, which is inflated into timelineToolbar; null in toolbar_videos.
package kotlinx.android.synthetic.main.fragment_timeline.view

import android.view.View
import android.widget.ImageView
import nl.teltetro.app.R

val View.profileMenuItem: ImageView? get() = findViewById(R.id.profileMenuItem)
val View.playlistsMenuItem: ImageView? get() = findViewById(R.id.playlistsMenuItem)
