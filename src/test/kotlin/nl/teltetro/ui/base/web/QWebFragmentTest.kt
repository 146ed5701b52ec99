/*
 * Follows one page through the JS bridge, starting from the timeline. A HybridView row found in
 * the timeline recycler calls navigateTo, which opens QWebFragment. That page then calls
 * playAudio, alert, prompt, changeHeight and trackEvent in turn, and each call is checked against
 * the app's reaction: the player view model, the dialog and the JavaScript evaluated back, the
 * layout height, or the analytics log. Each step waits for its effect before the next, since later
 * steps look up the newest dialog.
 */
package nl.teltetro.ui.base.web

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.ui.DensityUtils
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.ui.base.HybridView
import nl.teltetro.ui.main.PlayerViewModel
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.ui.timeline.TimelineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Web pages and their JS bridge: navigate, play audio, alert, prompt, height, track event. */
class QWebFragmentTest : AppTest() {

    /** The page's script calling the app's bridge object (`Android.x(json)`), on the WebView's thread. */
    private fun script(page: HybridView, call: HybridView.() -> Unit) {
        // Runs the call on its own thread and joins it. The main looper is then idled, so any work
        // the bridge posted to the UI thread has run when script returns.
        Thread { page.call() }.apply { start(); join() }
        AppLauncher.idle()
    }

    /**
     * Only an AlertDialog that is showing counts, so a dismissed earlier dialog is not mistaken
     * for the next one.
     */
    private fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    @Test
    fun pagesDriveTheAppThroughTheBridge() {
        val activity = AppLauncher.reachMain()
        val recycler = Screens.shown<TimelineFragment>(activity).requireView().findViewById<RecyclerView>(R.id.timelineRecycler)
        // Waits until the list holds more than eight rows. The following first throws if no row is
        // a HybridViewHolder.
        assertTrue(AppLauncher.waitFor(8_000) { (recycler.adapter?.itemCount ?: 0) > 8 })
        val position = Screens.rows(recycler).entries.first { it.value.first == "HybridViewHolder" }.key
        Screens.scrollTo(recycler, position)
        // The row must be scrolled into view first, or findViewHolderForAdapterPosition returns
        // null and the !! fails.
        val row = recycler.findViewHolderForAdapterPosition(position)!!.itemView as HybridView
        assertEquals(server.root + "/web/hybrid-1004.html", shadowOf(row).lastLoadedUrl)

        // The timeline's web row navigates in the app: a web page opens.
        val url = server.root + "/web/actie.html"
        script(row) { navigateTo("""{"url": "$url", "inApp": true}""") }
        val web = Screens.shown<QWebFragment>(activity).requireView()
        val page = web.findViewById<HybridView>(R.id.webview)
        assertEquals(url, shadowOf(page).lastLoadedUrl)

        script(page) { playAudio("""{"stationId": "teltetro_nonstop"}""") }
        val player = activity.let { it as androidx.fragment.app.FragmentActivity }.getViewModel<PlayerViewModel>()
        assertTrue(AppLauncher.waitFor(8_000) { player.activeChannel.value?.id == "teltetro_nonstop" })

        script(page) { alert("""{"title": "Gelukt!", "button": "Top"}""") }
        assertTrue(AppLauncher.waitFor { dialog() != null })
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button answers the page by evaluating didAlert(); in the WebView.
        assertTrue(AppLauncher.waitFor { shadowOf(page).lastEvaluatedJavascript == "didAlert();" })

        script(page) { prompt("""{"title": "Je naam?", "placeholder": "Naam", "default": null, "button": "Stuur", "keyboard": "text"}""") }
        assertTrue(AppLauncher.waitFor { dialog()?.window?.decorView?.let { AppLauncher.visibleTexts(it) }?.contains("Je naam?") == true })
        val prompt = dialog()!!
        // Searches the dialog's view tree depth first for its first EditText, which is the
        // prompt's input.
        fun edit(v: android.view.View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(prompt.window!!.decorView)!!.setText("Eva")
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The typed text comes back as a quoted string argument to didPrompt.
        assertTrue(AppLauncher.waitFor { shadowOf(page).lastEvaluatedJavascript == "didPrompt(\"Eva\");" })

        script(page) { changeHeight("""{"height": 300, "animated": false}""") }
        // The height is given in dp and applied in pixels through DensityUtils.
        assertTrue(AppLauncher.waitFor { page.layoutParams.height == DensityUtils.dpToPx(300) })

        script(page) { trackEvent("""{"eventName": "actie_meedoen", "params": {"knop": "groot"}}""") }
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("actie_meedoen") && it.msg.contains("groot") })

        // The toolbar has no like (a page's like is kept nowhere); it shares the page and goes back.
        assertFalse(web.findViewById<ImageButton>(R.id.likeButton).isShown)
        web.findViewById<ImageButton>(R.id.shareButton).performClick()
        AppLauncher.idle()
        // Share starts a chooser. The chooser's wrapped intent must carry the page URL as
        // EXTRA_TEXT.
        assertEquals(url, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        web.findViewById<ImageButton>(R.id.ivBack).performClick()
        AppLauncher.idle()
        Screens.shown<TimelineFragment>(activity)
    }
}
