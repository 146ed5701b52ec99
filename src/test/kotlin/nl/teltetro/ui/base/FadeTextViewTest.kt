package nl.teltetro.ui.base

import android.app.Activity
import android.app.Application
import nl.teltetro.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FadeTextViewTest {

    @Test
    fun fadesToTheNewText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FadeTextView(activity)
        activity.setContentView(view)
        view.setTextWithFade(activity.getString(R.string.app_name))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(activity.getString(R.string.app_name), view.text.toString())
        assertEquals(1f, view.alpha)
    }
}
