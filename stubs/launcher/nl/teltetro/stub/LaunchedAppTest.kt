// The frame of a test that starts the app with AppLauncher: Robolectric plays Android (paused
// looper), the stand-in server runs for the test class, and after each test AppLauncher.tearDown
// ends the app's process as Android would.
package nl.teltetro.stub

import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class LaunchedAppTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = AppLauncher.startServer()
        @AfterClass @JvmStatic fun stopServer() = AppLauncher.stopServer()
    }

    @After fun stopApp() = AppLauncher.tearDown()
}
