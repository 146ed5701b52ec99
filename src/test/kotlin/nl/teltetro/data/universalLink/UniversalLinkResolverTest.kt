/*
 * Checks UniversalLinkResolver.toLink on sample URIs, with Robolectric providing android.net.Uri.
 * The repositories sit on dynamic proxies that throw on any call, so the test also shows that
 * mapping a URI needs neither the API nor storage.
 */
package nl.teltetro.data.universalLink

import android.app.Application
import android.net.Uri
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.tabbar.storage.TabBarItemStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UniversalLinkResolverTest {

    // toLink never reaches the repositories; any call on them fails the test.
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            throw AssertionError("unexpected call ${m.name}")
        } as T

    /**
     * Each repository gets its own failing proxy, and none of them may be touched.
     */
    private val resolver = UniversalLinkResolver(
        ResolvableLinkRepository(unused<ApiService>()),
        TabBarRepository(unused<ApiService>(), unused<TabBarItemStore>())
    )

    private fun link(uri: String) = resolver.toLink(Uri.parse(uri))

    @Test
    fun mapsEachPathAndHostToItsLink() {
        // /luister maps to the player with the flag false. With no further segment the channel is
        // "teltetro_nl"; a segment such as "jazz" becomes the channel.
        assertEquals(UniversalLink.PlayerLinkType("teltetro_nl", false), link("https://radio.example/luister"))
        assertEquals(UniversalLink.PlayerLinkType("jazz", false), link("https://radio.example/luister/jazz"))
        // /kijk sets the flag to true, and the www host maps like the bare host.
        assertEquals(UniversalLink.PlayerLinkType("teltetro_nl", true), link("https://www.radio.example/kijk"))
        assertEquals(UniversalLink.PlayerLinkType("jazz", true), link("https://radio.example/kijk/jazz"))
        assertEquals(UniversalLink.MessagesLinkType, link("https://radio.example/berichten"))
        val foreign = Uri.parse("https://elsewhere.example/artikel/1")
        // A URI on another host opens in a web view that carries the same URI.
        assertEquals(UniversalLink.WebViewLinkType(foreign), resolver.toLink(foreign))
        // A path not listed on the station's own host is resolved remotely.
        assertEquals(UniversalLink.RemoteLinkType, link("https://www.radio.example/artikel/1"))
        // A URI with no path gives the default link.
        assertEquals(UniversalLink.DefaultLinkType, link("https://radio.example"))
    }
}
