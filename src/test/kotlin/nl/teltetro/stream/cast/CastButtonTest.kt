package nl.teltetro.stream.cast

import android.view.View
import android.widget.TextView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Job 24: the cast buttons of the mini player and the Listen tab are set up through the app's
 * cast options; with no cast device around (the stand-in finds none) they stay hidden.
 */
class CastButtonTest : AppTest() {

    @Test
    fun castButtonsStayHiddenWithoutACastDevice() {
        val activity = AppLauncher.reachMain()
        // The cast context was read from the app's options provider named in the manifest.
        val cast = CastContext.getSharedInstance(activity)
        assertEquals("YOUR_CAST_APP_ID", cast.castOptions.receiverApplicationId)
        assertEquals(CastState.NO_DEVICES_AVAILABLE, cast.castState)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.miniPlayer).findViewById<View>(R.id.castButton).visibility)

        assertTrue(AppLauncher.tap(activity, "Listen"))
        assertTrue(AppLauncher.waitFor(8_000) { activity.findViewById<TextView>(R.id.nowPlayingSongTitle)?.text.toString() == "Rode Draad" })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mMediaRouteButton).visibility)
    }
}
