package nl.teltetro.ui.splash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.favorite.HybridDetailFragment
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.ui.base.QTabBar
import nl.teltetro.ui.base.web.QWebFragment
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.player.PlayerFragment
import nl.teltetro.ui.timelinedetail.TimelineDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * A link opened in the app (SplashActivity with ACTION_VIEW) reaches its target: a tab, the
 * player of a channel, a timeline item found through the server's permalinks, or a web page.
 */
class DeepLinkTest : AppTest() {

    companion object {
        /** The title of the tab the main screen's tab bar shows as selected. */
        fun selectedTab(main: Activity): String {
            val bar = main.findViewById<QTabBar>(R.id.mainTabBar)
            val tab = (0 until bar.childCount).map { bar.getChildAt(it) as LinearLayout }.single { it.isSelected }
            return (tab.getChildAt(1) as TextView).text.toString()
        }

        /** The fragment the main screen shows (its navigator detaches every other one). */
        fun currentFragment(main: Activity): Fragment? =
            (main as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.id == R.id.contentFragment && !it.isDetached }
    }

    private fun open(link: String, until: (Activity) -> Boolean): Activity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        return AppLauncher.launch(intent, 8_000) { it is MainActivity && until(it) }
    }

    @Test
    fun eachKindOfLinkOpensItsTarget() {
        AppLauncher.reachMain()
        val server = AppLauncher.server
        // Links to the station's site and the system's notification settings reach the app.
        val app = RuntimeEnvironment.getApplication()
        for (intent in listOf(Intent(Intent.ACTION_VIEW, Uri.parse("https://radio.example/berichten")).addCategory(Intent.CATEGORY_BROWSABLE),
                Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.NOTIFICATION_PREFERENCES"))) {
            assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(intent.setPackage(app.packageName), 0)?.activityInfo?.name)
        }

        var main = open("https://radio.example/berichten") { selectedTab(it) == "Messages" }
        assertEquals("Messages", selectedTab(main))

        main = open("https://radio.example/luister/teltetro_nonstop") { currentFragment(it) is PlayerFragment }
        assertEquals("Listen", selectedTab(main))
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Teltetro Non-Stop") })

        // Remote permalinks: the path goes to GET content/by_permalink and the answer decides.
        main = open("https://www.radio.example/nieuws/1001-nieuw-album-de-kust") { currentFragment(it) is TimelineDetailFragment }
        assertTrue(server.requests.any { it.path!!.endsWith("by_permalink?permalink=%2Fnieuws%2F1001-nieuw-album-de-kust") })
        assertEquals("Home", selectedTab(main))
        assertEquals(TimelineDetailFragment::class.java, currentFragment(main)?.javaClass)

        main = open("https://www.radio.example/actie/1006") { currentFragment(it) is HybridDetailFragment }
        assertTrue(server.requests.any { it.path!!.endsWith("by_permalink?permalink=%2Factie%2F1006") })
        assertEquals(HybridDetailFragment::class.java, currentFragment(main)?.javaClass)

        main = open("https://www.radio.example/acties") { selectedTab(it) == "Acties" }
        assertEquals("Acties", selectedTab(main))
        assertEquals(QWebFragment::class.java, currentFragment(main)?.javaClass)

        main = open("https://elsewhere.example/page") { currentFragment(it) is QWebFragment }
        assertEquals(QWebFragment::class.java, currentFragment(main)?.javaClass)
    }
}
