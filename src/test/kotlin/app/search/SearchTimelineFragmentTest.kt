package app.search

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.ui.timeline.TimelineFragment
import nl.teltetro.ui.timelinedetail.TimelineDetailFragment
import org.junit.Assert.assertTrue
import org.junit.Test

/** Search from the Home toolbar: suggestions, search as you type, pages, no results, open. */
class SearchTimelineFragmentTest : AppTest() {

    @Test
    fun searchSuggestsFindsPagesShowsNoResultsAndOpensAResult() {
        Screens.addOlderArticles(25)
        val activity = AppLauncher.reachMain()
        val home = Screens.shown<TimelineFragment>(activity).requireView()
        home.findViewById<View>(R.id.playlistsMenuItem).performClick()
        AppLauncher.idle()

        val search = Screens.shown<SearchTimelineFragment>(activity).requireView()
        val results = search.findViewById<RecyclerView>(R.id.searchResultRecyclerView)
        val suggestions = search.findViewById<View>(R.id.suggestionsRecyclerView)
        assertTrue(AppLauncher.waitFor(8_000) { AppLauncher.visibleTexts(suggestions) == listOf("Ochtendshow", "Top 40", "Concert") })

        // A suggestion searches for its text.
        Screens.tapText(suggestions, "Concert")
        assertTrue(AppLauncher.waitFor(8_000) { results.isShown && Screens.rows(results).values.any { "Foto's van het concert" in it.second } })

        // Typing searches as you type; a long result list comes in pages.
        val input = search.findViewById<SearchView>(R.id.searchView).findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        input.setText("archief")
        assertTrue(AppLauncher.waitFor(8_000) { (results.adapter?.itemCount ?: 0) >= 25 })
        assertTrue(server.requests.any { it.path!!.startsWith("/2.7/content/search") && it.path!!.contains("upto=") })
        assertTrue(Screens.rows(results).values.any { "Archief 25" in it.second })

        // Typing while a page loads: the list's loading row is not the screen's loader. The next page
        // is held back, so the first page shows alone.
        server.delayNext("content/search?upto", 4_000)
        input.setText("archie")
        assertTrue(AppLauncher.waitFor(8_000) { (results.adapter?.itemCount ?: 0) in 1..24 })
        results.scrollToPosition(results.adapter!!.itemCount - 1)
        assertTrue(AppLauncher.waitFor(8_000) { results.findViewById<View>(R.id.loader) != null })

        // A search without results says so.
        input.setText("xyzzy")
        val none = search.findViewById<TextView>(R.id.noSearchResults)
        assertTrue(AppLauncher.waitFor(8_000) { none.isShown && !results.isShown })

        // A result opens its detail screen.
        input.setText("album")
        assertTrue(AppLauncher.waitFor(8_000) { !none.isShown && results.isShown })
        Screens.tapRowShowing(results, "Nieuw album van De Kust")
        val detail = Screens.shown<TimelineDetailFragment>(activity).requireView()
        assertTrue(AppLauncher.waitFor(8_000) { detail.findViewById<TextView>(R.id.title).text == "Nieuw album van De Kust" })
    }
}
