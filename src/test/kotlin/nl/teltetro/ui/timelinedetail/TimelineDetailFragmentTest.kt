package nl.teltetro.ui.timelinedetail

import android.content.Intent
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.stub.server.list
import nl.teltetro.stub.server.long
import nl.teltetro.stub.server.obj
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.ui.timeline.ScreenTest
import nl.teltetro.ui.timeline.TimelineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 11 and 15: an article's detail screen, opened from Home, with favourite on/off and share. */
class TimelineDetailFragmentTest : ScreenTest() {

    private fun serverFavorites() = synchronized(server.state.lock) { server.state.favorites["uid-0001"].list().map { it.obj()["id"].long() } }

    @Test
    fun articleShowsBodyTagsAndCommentsAndTogglesFavouriteAndShares() {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        Screens.openFromHome(activity, "Nieuw album van De Kust")

        val detail = Screens.shown<TimelineDetailFragment>(activity)
        val view = detail.requireView()
        assertTrue(AppLauncher.visibleTexts(view).toString(), AppLauncher.waitFor(8_000) { view.findViewById<TextView>(R.id.title).text == "Nieuw album van De Kust" && AppLauncher.shows(activity, "Comments (3)") })
        val web = shadowOf(view.findViewById<TimelineDetailWebView>(R.id.contentWebView))
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("De Kust brengt in het voorjaar een nieuw album uit."))
        assertTrue(AppLauncher.shows(activity, "Muziek"))
        assertTrue(view.findViewById<android.view.View>(R.id.contentLoaded).isShown)

        // Favourite on, then off: the server's list follows.
        val like = view.findViewById<ImageButton>(R.id.likeButton)
        assertFalse(like.isActivated)
        like.performClick()
        assertTrue(AppLauncher.waitFor { 1001L in serverFavorites() && like.isActivated })
        like.performClick()
        assertTrue(AppLauncher.waitFor { 1001L !in serverFavorites() && !like.isActivated })

        // Share hands the article's URL to the chooser.
        view.findViewById<Button>(R.id.bottomShareButton).performClick()
        AppLauncher.idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.radio.example/nieuws/1001-nieuw-album-de-kust", send.getStringExtra(Intent.EXTRA_TEXT))

        // The comments button opens the comments of this item; the toolbar back leaves the screen.
        val comments = view.findViewById<Button>(R.id.commentsButton)
        assertTrue(comments.isShown)
        comments.performClick()
        AppLauncher.idle()
        assertTrue(AppLauncher.waitFor { activity.let { it as androidx.fragment.app.FragmentActivity }.supportFragmentManager.fragments.any { it.javaClass.simpleName == "CommentsFragment" && it.isVisible } })
        activity.onBackPressed()
        Screens.shown<TimelineDetailFragment>(activity)
        view.findViewById<ImageButton>(R.id.ivBack).performClick()
        Screens.shown<TimelineFragment>(activity)
    }

    @Test
    fun storedFavouriteShowsOnTheVideo() {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        Screens.openFromHome(activity, "Live sessie: Liza Veen")
        val video = Screens.shown<TimelineDetailFragment>(activity).requireView()
        assertTrue(AppLauncher.waitFor(8_000) { video.findViewById<ImageButton>(R.id.likeButton).isActivated })
    }

    @Test
    fun signedOutLikeAsksToSignIn() {
        val activity = AppLauncher.reachMain()
        Screens.openFromHome(activity, "Verkeersinfo en nieuws")
        val article = Screens.shown<TimelineDetailFragment>(activity).requireView()
        val like = article.findViewById<ImageButton>(R.id.likeButton)
        like.performClick()
        assertTrue(AppLauncher.waitFor { !like.isActivated })
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        assertFalse(1007L in serverFavorites())
    }
}
