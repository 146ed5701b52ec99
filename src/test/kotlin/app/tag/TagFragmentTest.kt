/*
 * Opens an item from Home, taps one of its tag chips and checks the tag timeline: its title, which
 * items it holds, the server request behind it, and that a row opens a new detail screen.
 */
package app.tag

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.ui.timelinedetail.TimelineDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A tag chip on an item's detail screen opens that tag's timeline. */
class TagFragmentTest : AppTest() {

    @Test
    fun tagChipOpensTheTagTimeline() {
        val activity = AppLauncher.reachMain()
        Screens.openFromHome(activity, "Foto's van het concert")
        val detail = Screens.shown<TimelineDetailFragment>(activity).requireView()
        // The chips must be exactly these two, in this order.
        assertTrue(AppLauncher.waitFor(8_000) { AppLauncher.visibleTexts(detail.findViewById(R.id.tagView)) == listOf("Muziek", "Acties") })
        Screens.tapText(detail.findViewById(R.id.tagView), "Acties")

        val tag = Screens.shown<TagFragment>(activity).requireView()
        // The toolbar title is the tapped tag's name.
        assertEquals("Acties", tag.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        val recycler = tag.findViewById<RecyclerView>(R.id.tagsRecycler)
        assertTrue(AppLauncher.waitFor(8_000) { (recycler.adapter?.itemCount ?: 0) > 0 })
        // Gathers the texts of every row shown, for checks on which items belong to the tag.
        val texts = Screens.rows(recycler).values.flatMap { it.second }
        assertTrue(texts.toString(), "Win een meet and greet" in texts && "Foto's van het concert" in texts)
        // An item without the tag must not appear.
        assertFalse(texts.toString(), "Nieuw album van De Kust" in texts)
        // The list must have come from the server's tag timeline path.
        assertTrue(AppLauncher.server.requests.any { it.path!!.startsWith("/2.7/content/tags/3/timeline") })

        // A row opens its detail screen.
        Screens.tapRowShowing(recycler, "Win een meet and greet")
        // The first detail screen may still exist, so the wait skips its view and takes the newly
        // opened one.
        val opened = Screens.shown<TimelineDetailFragment>(activity) { it.requireView() !== detail }.requireView()
        assertTrue(AppLauncher.waitFor(8_000) { opened.findViewById<TextView>(R.id.title).text == "Win een meet and greet" })
    }
}
