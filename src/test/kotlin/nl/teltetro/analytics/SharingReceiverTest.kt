package nl.teltetro.analytics

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.ui.timelinedetail.TimelineDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Sharing an article from its detail screen logs the app the person chose. */
class SharingReceiverTest : AppTest() {

    @Test
    fun shareLogsTheChosenApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.chat"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.chat"; nonLocalizedLabel = "Chat" }
        })
        val main = AppLauncher.reachMain()
        Screens.openFromHome(main, "Nieuw album van De Kust")
        Screens.shown<TimelineDetailFragment>(main).requireView().findViewById<View>(R.id.bottomShareButton).performClick()
        AppLauncher.idle()

        // The system chooser opens; the person picks the chat app, and the chooser reports it through
        // the result sender it was given (Android 15's name for the chosen-component sender).
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        ShadowLog.clear()
        val callback = chooser.getParcelableExtra<IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER")!!
        callback.sendIntent(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.example.chat", "com.example.chat.Share")), null, null)
        AppLauncher.idle()

        val logged = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(logged.toString(), logged.any { it.startsWith("event share") && "social_network=Chat" in it })
    }
}
