// The frame of a test that starts the app (part of the start command's host, stubs/launcher):
// Robolectric plays Android, the stand-in server runs for the test class, and after each test
// AppLauncher.tearDown does what a process end does.
package nl.teltetro.stub

import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = AppLauncher.startServer()
        @AfterClass @JvmStatic fun stopServer() = AppLauncher.stopServer()
    }

    @After fun tearDown() = AppLauncher.tearDown()
}
