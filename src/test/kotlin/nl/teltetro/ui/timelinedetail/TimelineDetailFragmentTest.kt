/*
 * Opens items from the Home timeline on their detail screen and checks what each kind of item
 * shows and does. The long article test covers title, web body, tag, related rows, a favourite
 * toggle, sharing, the comments screen and back navigation through a related item. The other tests
 * cover a gallery's first comments (two added on the server beforehand), a favourite already
 * stored on the server showing on a video after sign-in, and a signed-out like that opens a dialog
 * and leaves the server's favourites unchanged. Every test starts with reachMain; only the tests
 * that need a member call signIn.
 */
package nl.teltetro.ui.timelinedetail

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.TimelineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 11 and 15: an item's detail screen, opened from Home, with related items, comments, favourite on/off and share. */
class TimelineDetailFragmentTest : AppTest() {


    @Test
    fun articleShowsBodyTagsAndCommentsAndTogglesFavouriteAndShares() {
        val activity = AppLauncher.reachMain()
        // Signed in before the item opens, so the like button acts for a member rather than asking
        // to sign in.
        AppLauncher.signIn()
        Screens.openFromHome(activity, "Nieuw album van De Kust")

        val detail = Screens.shown<TimelineDetailFragment>(activity)
        val view = detail.requireView()
        // Waits for both the title and "Comments (3)"; on failure the message lists the screen's
        // visible texts.
        assertTrue(AppLauncher.visibleTexts(view).toString(), AppLauncher.waitFor(8_000) { view.findViewById<TextView>(R.id.title).text == "Nieuw album van De Kust" && AppLauncher.shows(activity, "Comments (3)") })
        // The body goes into a web view, so it is checked through the HTML that Robolectric's
        // shadow recorded in its last loadDataWithBaseURL call.
        val web = shadowOf(view.findViewById<TimelineDetailWebView>(R.id.contentWebView))
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("De Kust brengt in het voorjaar een nieuw album uit."))
        assertTrue(AppLauncher.shows(activity, "Muziek"))
        assertTrue(view.findViewById<android.view.View>(R.id.contentLoaded).isShown)
        // Its related items: another article and a video.
        val related = view.findViewById<RecyclerView>(R.id.relatedRecycler)
        // Uses waitFor's default of 5 seconds; the header must be showing and the adapter must
        // hold exactly two rows.
        assertTrue(AppLauncher.waitFor { view.findViewById<View>(R.id.relatedHeader).isShown && related.adapter?.itemCount == 2 })
        val relatedTexts = Screens.rows(related).values.flatMap { it.second }
        assertTrue(relatedTexts.toString(), "Win een meet and greet" in relatedTexts && "Live sessie: Liza Veen" in relatedTexts)

        // Favourite on, then off: the server's list follows.
        val like = view.findViewById<ImageButton>(R.id.likeButton)
        // Item 1001 is not a favourite at the start, so the toggle below begins from off.
        assertFalse(like.isActivated)
        Screens.assertLikeToggles(like, 1001L)

        // Share hands the article's URL to the chooser.
        view.findViewById<Button>(R.id.bottomShareButton).performClick()
        // Runs the main looper, so the click's work has started the chooser before
        // nextStartedActivity is read.
        AppLauncher.idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the share intent as EXTRA_INTENT; the !! fails the test if it is
        // missing.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.radio.example/nieuws/1001-nieuw-album-de-kust", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Nieuw album van De Kust", send.getStringExtra(Intent.EXTRA_SUBJECT))

        // The comments button opens the comments of this item; the toolbar back leaves the screen.
        val comments = view.findViewById<Button>(R.id.commentsButton)
        assertTrue(comments.isShown)
        comments.performClick()
        AppLauncher.idle()
        // The comments fragment is matched by its simple class name and must be visible, not just
        // added.
        assertTrue(AppLauncher.waitFor { activity.let { it as androidx.fragment.app.FragmentActivity }.supportFragmentManager.fragments.any { it.javaClass.simpleName == "CommentsFragment" && it.isVisible } })
        // Back closes the comments and leaves the article's detail fragment showing again.
        activity.onBackPressed()
        // A related row opens that item; back returns to the article, and its back leaves the screen.
        val article = Screens.shown<TimelineDetailFragment>(activity)
        Screens.tapRowShowing(article.requireView().findViewById(R.id.relatedRecycler), "Win een meet and greet")
        // Both screens are TimelineDetailFragment instances, so the newly opened one is the
        // fragment that is not the same object as article.
        val opened = Screens.shown<TimelineDetailFragment>(activity) { it !== article }.requireView()
        assertTrue(AppLauncher.waitFor(8_000) { opened.findViewById<TextView>(R.id.title).text == "Win een meet and greet" })
        opened.findViewById<ImageButton>(R.id.ivBack).performClick()
        // The opened item's back has already closed it, so this back leaves the first article, and
        // the next line expects Home.
        Screens.shown<TimelineDetailFragment>(activity) { it === article }.requireView().findViewById<ImageButton>(R.id.ivBack).performClick()
        Screens.shown<TimelineFragment>(activity)
    }

    @Test
    fun galleryShowsItsFirstComments() {
        val activity = AppLauncher.reachMain()
        // Both comments are on item 1005 before the gallery opens; the wait below expects exactly
        // these two rows.
        server.comment(1005, "Sanne", "Wat een podium")
        server.comment(1005, "Piet", "Ik was erbij")
        Screens.openFromHome(activity, "Foto's van het concert")
        val gallery = Screens.shown<TimelineDetailFragment>(activity).requireView()
        val comments = gallery.findViewById<RecyclerView>(R.id.commentsRecycler)
        assertTrue(AppLauncher.waitFor(8_000) { comments.isShown && comments.adapter?.itemCount == 2 })
        val texts = Screens.rows(comments).values.flatMap { it.second }
        assertTrue(texts.toString(), "Wat een podium" in texts && "Ik was erbij" in texts)
    }

    @Test
    fun storedFavouriteShowsOnTheVideo() {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        Screens.openFromHome(activity, "Live sessie: Liza Veen")
        val video = Screens.shown<TimelineDetailFragment>(activity).requireView()
        // Nothing is tapped here, so an activated button can only come from the favourite stored
        // on the server for this signed-in user.
        assertTrue(AppLauncher.waitFor(8_000) { video.findViewById<ImageButton>(R.id.likeButton).isActivated })
    }

    @Test
    fun signedOutLikeAsksToSignIn() {
        val activity = AppLauncher.reachMain()
        Screens.openFromHome(activity, "Verkeersinfo en nieuws")
        val article = Screens.shown<TimelineDetailFragment>(activity).requireView()
        val like = article.findViewById<ImageButton>(R.id.likeButton)
        // No signIn in this test, so the tap has no member to act for.
        like.performClick()
        assertTrue(AppLauncher.waitFor { !like.isActivated })
        // getLatestDialog can return null, so the check covers both that a dialog exists and that
        // it is showing.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        // The server's favourites must still lack 1007 after the tap.
        assertFalse(1007L in Screens.serverFavorites())
    }
}
