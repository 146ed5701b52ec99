package nl.teltetro.stream.cast

import android.view.View
import android.widget.TextView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The cast buttons of the mini player and the Listen tab are set up through the app's
 * cast options; with no cast device around (the stand-in finds none) they stay hidden.
 */
class CastButtonTest : AppTest() {

    @Test
    fun castButtonsStayHiddenWithoutACastDevice() {
        val activity = AppLauncher.reachMain()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.miniPlayer).findViewById<View>(R.id.castButton).visibility)

        assertTrue(AppLauncher.tap(activity, "Listen"))
        assertTrue(AppLauncher.waitFor(20_000) { activity.findViewById<TextView>(R.id.nowPlayingSongTitle)?.text.toString() == "Rode Draad" })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mMediaRouteButton).visibility)
    }
}
