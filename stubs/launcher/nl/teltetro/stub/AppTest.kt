// The frame of a test that starts the app (part of the start command's host, stubs/launcher):
// Robolectric plays Android, the stand-in server runs for the test class, and after each test
// AppLauncher.tearDown does what a process end does.
package nl.teltetro.stub

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = AppLauncher.startServer()
        @AfterClass @JvmStatic fun stopServer() = AppLauncher.stopServer()
    }

    @After fun tearDown() = AppLauncher.tearDown()

    /**
     * Like [AppLauncher.waitFor], with the app's clock running along: Robolectric's paused main
     * looper keeps time still, so frames (a deferred image load), debounces and delayed posts
     * only come when time is let pass.
     */
    fun waitWhileTimePasses(waitMillis: Long = 20_000, condition: () -> Boolean): Boolean =
        AppLauncher.waitFor(waitMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            condition()
        }
}
