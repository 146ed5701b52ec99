// The host's part, for the start command and tests: Android's CookieManager drops a cookie set for
// a URL without a host (such as about:blank, which the app's web views load to clear a page),
// where Robolectric's throws. This shadow (robolectric.properties) gives Android's answer.
package nl.teltetro.stub

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.RoboCookieManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CookieManager::class)
class HostCookieManager {
    companion object {
        private val manager = object : RoboCookieManager() {
            override fun setCookie(url: String, value: String) {
                if (Uri.parse(url).host != null) super.setCookie(url, value)
            }
        }

        @JvmStatic @Implementation fun getInstance(): CookieManager = manager
    }
}
