/*
 * Drives the whole app in Robolectric: it signs in, waits for the timeline, opens its first web
 * row, then checks the loaded page, the like toggle, the share intent and the way back.
 */
package app.favorite

import android.content.Intent
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.ui.base.HybridView
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.ui.timeline.TimelineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A web item of the timeline opens its hybrid detail screen, with like and share. */
class HybridDetailFragmentTest : AppTest() {


    @Test
    fun hybridItemOpensWithLikeAndShare() {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        val recycler = Screens.shown<TimelineFragment>(activity).requireView().findViewById<RecyclerView>(R.id.timelineRecycler)
        // Waits up to 8 seconds for more than eight rows, so the web row has been loaded.
        assertTrue(AppLauncher.waitFor(8_000) { (recycler.adapter?.itemCount ?: 0) > 8 })
        // Picks the first row whose view holder is a HybridDetailViewHolder and taps it.
        Screens.tapRow(recycler, Screens.rows(recycler).entries.first { it.value.first == "HybridDetailViewHolder" }.key)

        val detail = Screens.shown<HybridDetailFragment>(activity).requireView()
        val page = detail.findViewById<HybridView>(R.id.hybridView)
        // The page URL is built from the stub server root and the item id 1006.
        assertTrue(AppLauncher.waitFor { shadowOf(page).lastLoadedUrl == server.root + "/web/hybrid-1006.html" })

        val like = detail.findViewById<ImageButton>(R.id.likeButton)
        Screens.assertLikeToggles(like, 1006L)

        detail.findViewById<ImageButton>(R.id.shareButton).performClick()
        AppLauncher.idle()
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual send intent; !! fails the
        // test when there is none.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.radio.example/actie/1006", send.getStringExtra(Intent.EXTRA_TEXT))

        detail.findViewById<ImageButton>(R.id.ivBack).performClick()
        // Back must show the timeline again.
        Screens.shown<TimelineFragment>(activity)
    }
}
