// View properties of layout image_detail_activity (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.image_detail_activity

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import nl.teltetro.app.R

/**
 * Each read calls the activity's findViewById, which searches the window's view hierarchy; before
 * setContentView has run there is no view to find, and the non-null type makes the read throw.
 */
val Activity.imageDetailCounter: TextView get() = findViewById(R.id.imageDetailCounter)
/**
 * toolbar is declared on Activity in three other layouts' packages, one of them typed as QToolbar,
 * so the import decides which type a call gets.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.imageDetailViewPager: ViewPager get() = findViewById(R.id.imageDetailViewPager)
val Activity.imageDetailIndicator: ScrollingPagerIndicator get() = findViewById(R.id.imageDetailIndicator)
val Activity.imageDetailUiOverlay: FrameLayout get() = findViewById(R.id.imageDetailUiOverlay)
