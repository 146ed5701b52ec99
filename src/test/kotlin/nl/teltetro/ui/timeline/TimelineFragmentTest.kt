/*
 * Drives the app from its first start to the Home timeline and the Videos feed, checking both what
 * the rows show and which requests reach the server. The first test makes the first timeline load
 * fail and recovers through the error screen's retry. It then waits until paging has reached the
 * oldest added item, checks every row kind and several titles, and finally refreshes by pulling.
 * The second test switches to the Videos tab and checks that its fragment shows only video rows,
 * fetched from the video endpoint. timelineRequests splits the server's recorded timeline requests
 * into first-page and paged calls.
 */
package nl.teltetro.ui.timeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.refresh.RecyclerRefreshLayout
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.AppLauncher.Companion.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 7 and 8: the Home timeline and the Videos feed, from the app's start. */
class TimelineFragmentTest : AppTest() {

    /**
     * Counts recorded timeline requests of one sort: with paged true, those whose path contains
     * "upto="; with false, those without it. A null path is read as empty, so it never starts with
     * the timeline prefix and is never counted.
     */
    private fun timelineRequests(paged: Boolean) = server.requests.count {
        val path = it.path ?: ""
        path.startsWith("/2.7/content/timeline") && path.contains("upto=") == paged
    }

    @Test
    fun homeRetriesShowsEveryRowTypeLoadsMoreAndRefreshes() {
        // Twelve older items give the timeline more than one page; the wait below ends only once
        // "Archief 12" appears in a row.
        Screens.addOlderArticles(12)
        // The first load meets an outage: the error screen's "Try again" loads the timeline.
        server.failNext("content/timeline")
        val activity = AppLauncher.reachMain()
        val view = Screens.shown<TimelineFragment>(activity).requireView()
        val recycler = view.findViewById<RecyclerView>(R.id.timelineRecycler)
        val error = view.findViewById<View>(R.id.errorLayout)
        // The error layout must be showing before the tap, because tap returns false when no
        // visible view shows "Try again".
        assertTrue(AppLauncher.waitFor(8_000) { error.isShown })
        assertTrue(AppLauncher.tap(activity, "Try again"))

        // The first page (10 items after the offer, MGP and poll slots), then the next pages.
        var rows = emptyMap<Int, Pair<String, List<String>>>()
        // Each look stores its snapshot in rows, so once the wait succeeds, rows holds the rows
        // that contained "Archief 12" with the error screen hidden.
        assertTrue(AppLauncher.waitFor(8_000) { !error.isShown && Screens.rows(recycler).also { rows = it }.values.any { "Archief 12" in it.second } })
        // Reaching the added archive items took at least two requests carrying "upto=".
        assertTrue(timelineRequests(paged = true) >= 2)

        val kinds = rows.values.map { it.first }.toSet()
        for (kind in listOf("OfferViewHolder", "MgpViewHolder", "PollViewHolder", "ContentImageTitleCaptionAltViewHolder",
                "VideoItemViewHolder", "SocialViewHolder", "HybridViewHolder", "GalleryViewHolder", "HybridDetailViewHolder",
                "ContentTextViewHolder", "ContentImageTitleCaptionViewHolder", "ContentImageViewHolder"))
            // The message includes the whole row map, so a failure shows which holder kinds did
            // appear.
            assertTrue("$kind in $rows", kind in kinds)
        val texts = rows.values.flatMap { it.second }
        for (title in listOf("Nieuw album van De Kust", "Live sessie: Liza Veen", "Foto's van het concert", "Verkeersinfo en nieuws",
                "Win een meet and greet", "Archief 1", "Archief 12"))
            assertTrue("$title in $texts", title in texts)

        // Pull to refresh asks for the first page again and shows it.
        val refresh = view.findViewById<RecyclerRefreshLayout>(R.id.swipeRefreshLayout)
        // Taken before the pull; the first page was already asked for twice (the failed load and
        // the retry), so only a count above this baseline shows the refresh's own request.
        val firstPages = timelineRequests(paged = false)
        Screens.pull(refresh)
        assertTrue(AppLauncher.waitFor(8_000) { timelineRequests(paged = false) > firstPages && refresh.isShown })
        // 13 is the size of the first page: 10 items plus the offer, MGP and poll slots.
        assertTrue(AppLauncher.waitFor(5_000) { (recycler.adapter?.itemCount ?: 0) >= 13 })
        assertTrue("Nieuw album van De Kust" in Screens.rows(recycler).values.flatMap { it.second })
    }

    @Test
    fun videosTabShowsTheVideoFeed() {
        val activity = AppLauncher.reachMain()
        Screens.shown<TimelineFragment>(activity)
        Screens.tapText(activity.window.decorView, "Videos")
        // Home and Videos both use TimelineFragment, so the lambda picks the one whose
        // "extra_mode" argument is TimelineMode.VIDEOS.
        val videos = Screens.shown<TimelineFragment>(activity) { it.requireArguments().getParcelable<TimelineMode>("extra_mode") == TimelineMode.VIDEOS }
        val recycler = videos.requireView().findViewById<RecyclerView>(R.id.timelineRecycler)
        assertTrue(AppLauncher.waitFor(8_000) { (recycler.adapter?.itemCount ?: 0) > 0 })
        val rows = Screens.rows(recycler)
        // The distinct holder names must be exactly this one name, so any non-video row fails the
        // test.
        assertEquals(listOf("VideoItemViewHolder"), rows.values.map { it.first }.distinct())
        assertTrue(rows.toString(), rows.values.any { "Live sessie: Liza Veen" in it.second })
        assertTrue(server.requests.any { it.path!!.startsWith("/2.7/content/video") })
    }
}
