package nl.teltetro.ui.timeline

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.server.Json
import nl.teltetro.stub.server.list
import nl.teltetro.stub.server.long
import nl.teltetro.stub.server.obj
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What a person does on the timeline screens, for the tests of jobs 7-15. */
object Screens {

    /** The shown fragment of type [T], waiting up to [ms] for it. */
    inline fun <reified T : Fragment> shown(activity: Activity, ms: Long = 8_000, crossinline which: (T) -> Boolean = { true }): T {
        var found: T? = null
        AppLauncher.waitFor(ms) {
            found = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isVisible && which(it) }
            found != null
        }
        return found ?: throw AssertionError("${T::class.java.simpleName} not shown; fragments: " +
            (activity as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass.simpleName + (if (it.isVisible) "*" else "") })
    }

    /** A pull down on [view] from its top, then release. */
    fun pull(view: View) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            val event = MotionEvent.obtain(t, t + 10, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        AppLauncher.idle()
    }

    /** Scrolls [recycler] to [position] and lays it out there. */
    fun scrollTo(recycler: RecyclerView, position: Int) {
        recycler.scrollToPosition(position)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(recycler.height, View.MeasureSpec.EXACTLY))
        recycler.layout(recycler.left, recycler.top, recycler.right, recycler.bottom)
    }

    /** Scrolls [recycler] through every row: position -> (holder class, texts shown). */
    fun rows(recycler: RecyclerView): Map<Int, Pair<String, List<String>>> {
        val rows = LinkedHashMap<Int, Pair<String, List<String>>>()
        for (i in 0 until (recycler.adapter?.itemCount ?: 0)) {
            scrollTo(recycler, i)
            recycler.findViewHolderForAdapterPosition(i)?.let { rows[i] = it.javaClass.simpleName to AppLauncher.visibleTexts(it.itemView) }
        }
        scrollTo(recycler, 0)
        return rows
    }

    /** Clicks the row at [position] of [recycler], as a tap does. */
    fun tapRow(recycler: RecyclerView, position: Int) {
        scrollTo(recycler, position)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppLauncher.idle()
    }

    /** Taps the row of [recycler] that shows [title] (waiting up to 8 s for it). */
    fun tapRowShowing(recycler: RecyclerView, title: String) {
        var position: Int? = null
        AppLauncher.waitFor(8_000) { position = rows(recycler).entries.firstOrNull { title in it.value.second }?.key; position != null }
        tapRow(recycler, position ?: throw AssertionError("no row shows $title: ${rows(recycler)}"))
    }

    /** Opens the Home timeline's item titled [title]. */
    fun openFromHome(activity: Activity, title: String) {
        val home = shown<TimelineFragment>(activity) { it.requireArguments().getParcelable<TimelineMode>("extra_mode") == TimelineMode.TIMELINE }
        tapRowShowing(home.requireView().findViewById(nl.teltetro.app.R.id.timelineRecycler), title)
    }

    /** A tap on the shown text [text] within [root]. */
    fun tapText(root: View, text: String) {
        fun find(v: View): View? = if (!v.isShown) null else if (v is android.widget.TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var target = find(root) ?: throw AssertionError("$text not shown in ${AppLauncher.visibleTexts(root)}")
        // The tap lands on the text, and the first clickable view under it takes it.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        AppLauncher.idle()
    }

    /** The ids of the stand-in server's favourites of its first member. */
    fun serverFavorites() = synchronized(AppLauncher.server.state.lock) {
        AppLauncher.server.state.favorites["uid-0001"].list().map { it.obj()["id"].long() }
    }

    /** A tap on [like] makes item [id] a favourite on the server, a second tap undoes it. */
    fun assertLikeToggles(like: View, id: Long) {
        // The favourites repository syncs the stored list when a screen first asks for it; a person's tap comes after.
        org.junit.Assert.assertTrue(AppLauncher.waitFor(10_000) { AppLauncher.server.requests.any { it.path!!.substringBefore('?') == "/2.7/members/me/favorites" } })
        Thread.sleep(300)
        like.performClick()
        org.junit.Assert.assertTrue(AppLauncher.waitFor { id in serverFavorites() && like.isActivated })
        like.performClick()
        org.junit.Assert.assertTrue(AppLauncher.waitFor { id !in serverFavorites() && !like.isActivated })
    }

    /** Adds [count] articles to the stand-in server, older than the seed's, titled "<prefix> n". */
    fun addOlderArticles(count: Int, prefix: String = "Archief") = synchronized(AppLauncher.server.state.lock) {
        val day = 24 * 3600_000L
        for (n in 1..count) AppLauncher.server.state.items += mutableMapOf<String, Any?>(
            "type" to "content", "id" to 2000L + n, "publishedAt" to Json.format(System.currentTimeMillis() - 2 * day - n * 3600_000L),
            "format" to "full", "title" to "$prefix $n", "intro" to "Een ouder bericht.", "images" to mutableMapOf("timeline" to "/item-$n.png"),
            "tags" to mutableListOf<Any?>(mutableMapOf("id" to 2L, "name" to "Nieuws")), "html" to "<p>$prefix $n</p>",
            "url" to "https://www.radio.example/nieuws/${2000 + n}")
    }
}
