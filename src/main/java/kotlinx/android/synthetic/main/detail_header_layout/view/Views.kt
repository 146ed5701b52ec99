// View properties of layout detail_header_layout (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.detail_header_layout.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import nl.teltetro.ui.player_view.QVideoPlayerView
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import nl.teltetro.app.R

/**
 * Each read runs findViewById on this view's subtree again, with no caching, so a value read in a
 * bind or scroll loop repeats the search every time.
 */
val View.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val View.pageIndicator: ScrollingPagerIndicator get() = findViewById(R.id.pageIndicator)
/**
 * The lookup is generic, so a view of another class under this id throws ClassCastException when
 * read, and with no view under the id the non-null type makes the read throw.
 */
val View.videoPlayerView: QVideoPlayerView get() = findViewById(R.id.videoPlayerView)
val View.textPageIndicator: TextView get() = findViewById(R.id.textPageIndicator)
val View.imageModeContainer: FrameLayout get() = findViewById(R.id.imageModeContainer)
val View.videoModeContainer: FrameLayout get() = findViewById(R.id.videoModeContainer)
val View.partnersTextView: TextView get() = findViewById(R.id.partnersTextView)
