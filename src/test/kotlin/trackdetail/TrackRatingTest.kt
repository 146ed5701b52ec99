package trackdetail

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import nl.teltetro.app.R
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.base.RatingView
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.AppLauncher.Companion.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/**
 * A signed-in listener rates the playing track thumbs up on the player; the rating is
 * stored on the server and shown on the track's detail screen, where thumbs down replaces it.
 */
class TrackRatingTest : AppTest() {

    /** A person's tap on one thumb of a rating view. */
    private fun tapThumb(ratingView: RatingView, thumbId: Int) {
        val thumb = ratingView.findViewById<View>(thumbId)
        val x = (thumb.left + thumb.right) / 2f
        val y = (thumb.top + thumb.bottom) / 2f
        val now = SystemClock.uptimeMillis()
        ratingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        ratingView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppLauncher.idle()
    }

    private fun serverRating(selectorCode: String): Long? = synchronized(server.state.lock) {
        (server.state.ratings["uid-0001"] as? List<*>)?.map { it as Map<*, *> }?.firstOrNull { it["selector_code"] == selectorCode }?.get("rating") as Long?
    }

    @Test
    fun thumbsUpOnThePlayerIsStoredAndShownOnTheTrackDetail() {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        // The ratings stored on the server reach the app on sign-in.
        val ratings = GlobalContext.get().get<RatingRepository>()
        assertTrue(AppLauncher.waitFor(20_000) { ratings.getRating(PlayerTrack("TT0001", "Zomer", null, "De Kust")).blockingGet() == Rating.THUMBS_UP })

        assertTrue(AppLauncher.tap(activity, "Listen"))
        assertTrue(AppLauncher.waitFor(20_000) { activity.findViewById<TextView>(R.id.nowPlayingSongTitle).text.toString() == "Rode Draad" })
        val ratingView = activity.findViewById<RatingView>(R.id.ratingView)
        assertTrue(AppLauncher.waitFor(20_000) { ratingView.isShown })

        tapThumb(ratingView, R.id.thumbsUp)
        assertTrue(AppLauncher.waitFor(20_000) { serverRating("TT0003") == 1L })

        // The centred cover opens the track's detail screen, which shows the stored rating.
        assertTrue(AppLauncher.waitFor(20_000) { centredCover(activity, "TT0003") != null })
        centredCover(activity, "TT0003")!!.performClick()
        assertTrue(AppLauncher.waitFor(20_000) { AppLauncher.shows(activity, "Rode Draad") && activity.findViewById<View>(R.id.trackDetailRating) != null })
        assertEquals("Het Verband", activity.findViewById<TextView>(R.id.trackDetailArtist).text.toString())
        val detailRating = activity.findViewById<RatingView>(R.id.trackDetailRating)
        assertTrue(AppLauncher.waitFor(20_000) { detailRating.rating == Rating.THUMBS_UP })

        tapThumb(detailRating, R.id.thumbsDown)
        assertTrue(AppLauncher.waitFor(20_000) { serverRating("TT0003") == -1L })
        assertEquals(Rating.THUMBS_DOWN, detailRating.rating)
    }
}
