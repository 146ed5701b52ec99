/*
 * Turns an incoming link URI into a UniversalLink, and turns a remotely resolvable permalink into
 * a LinkType. toLink works synchronously: the UriMatcher picks a player, video player or messages
 * link by path, and any unmatched URI is sorted by host into a web view, remote or default link.
 * resolveRemote asks ResolvableLinkRepository what a permalink path points to and, for tabs, loads
 * the tab from TabBarRepository, falling back to the home tab on any failure.
 */
package nl.teltetro.data.universalLink

import android.content.UriMatcher
import android.net.Uri
import io.reactivex.Single
import io.reactivex.functions.Function
import nl.teltetro.data.tabbar.TabBarItem.TabBarItemDynamic
import nl.teltetro.data.tabbar.TabBarItem.TabBarItemHome
import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.tabbar.storage.TabBarItemStorageModel
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.ui.splash.SplashViewModel

class UniversalLinkResolver(
        private val universalLinkRepository: ResolvableLinkRepository,
        private val tabBarRepository: TabBarRepository
) {

    /**
     * The authority "*" accepts any host, so a matched path such as "/luister" yields a player
     * link even on a foreign host; only unmatched URIs reach the host check in toLink.
     */
    private val uriMatcher: UriMatcher =
            UriMatcher(UriMatcher.NO_MATCH).apply {

                addURI("*", "/berichten", SINGLETON_MESSAGES) // messages tab
                addURI("*", "/luister", RANDOM_PLAYER) // random player
                addURI("*", "/luister/*", PLAYER) // specific player
                addURI("*", "/kijk", RANDOM_PLAYER_VIDEO) // random player
                addURI("*", "/kijk/*", PLAYER_VIDEO) // specific player
            }

    fun toLink(uri: Uri): UniversalLink {
        return when (uriMatcher.match(uri)) {
            RANDOM_PLAYER ->
                UniversalLink.PlayerLinkType(
                        channelId = "teltetro_nl"
                )
            // Example: "/luister/abc" matches PLAYER and gives channel "abc" with autoPlayVideo
            // false, while the bare "/luister" matched RANDOM_PLAYER above and leaves
            // autoPlayVideo to PlayerLinkType's default.
            PLAYER ->
                UniversalLink.PlayerLinkType(
                        channelId = this.getPathRemainder(uri) ?: "teltetro_nl",
                        autoPlayVideo = false
                )
            RANDOM_PLAYER_VIDEO ->
                UniversalLink.PlayerLinkType(
                        channelId = "teltetro_nl",
                        autoPlayVideo = true
                )
            PLAYER_VIDEO ->
                UniversalLink.PlayerLinkType(
                        channelId = this.getPathRemainder(uri) ?: "teltetro_nl",
                        autoPlayVideo = true
                )
            SINGLETON_MESSAGES -> UniversalLink.MessagesLinkType
            else -> when {
                uri.host.isAppHost().not() -> UniversalLink.WebViewLinkType(uri)
                // An app host with a path nobody matched gives a remote link; the bare app host
                // with no path gives the default (timeline).
                uri.pathSegments.isNotEmpty() && uri.host.isAppHost() -> UniversalLink.RemoteLinkType
                else -> UniversalLink.DefaultLinkType
            }
        }
    }

    /**
     * Segment 0 is "luister" or "kijk", so index 1 is the player name: "/kijk/abc" gives "abc";
     * fewer segments give null and the caller uses "teltetro_nl".
     */
    private fun getPathRemainder(uri: Uri) = uri.pathSegments.getOrNull(1)

    private fun String?.isAppHost() = (this == "radio.example" || this == "www.radio.example")

    companion object {
        // Match codes returned by uriMatcher; they must stay distinct from each other and from
        // NO_MATCH, which is -1.
        private const val RANDOM_PLAYER = 0
        private const val PLAYER = 1
        private const val RANDOM_PLAYER_VIDEO = 2
        private const val PLAYER_VIDEO = 3
        private const val SINGLETON_MESSAGES = 4

    }

    /**
     * The permalink item picks the result: a timeline item maps directly, a tab is loaded
     * asynchronously, and NotSupported or any other type falls back to opening the original URI;
     * an error from resolve itself is not caught here and reaches the subscriber.
     */
    fun resolveRemote(resolvable: SplashViewModel.Destination.RemoteResolvable): Single<LinkType> =
            universalLinkRepository
                    .resolve(resolvable.permalinkPath)
                    .flatMap { permalinkItem ->
                        when {
                            permalinkItem is TimelineItem -> {
                                Single.just(LinkType.TimelineLinkType(permalinkItem))
                            }

                            permalinkItem is RemoteResolvableLinkType.Tab -> {
                                loadTab(permalinkItem.tabId)
                            }

                            permalinkItem is RemoteResolvableLinkType.NotSupported -> {
                                Single.just(LinkType.UriLinkType(resolvable.uri))
                            }

                            else -> {
                                Single.just(LinkType.UriLinkType(resolvable.uri))
                            }
                        }
                    }

    /**
     * firstOrError takes only the first emitted tab and turns an empty source into an error;
     * onErrorReturn maps that, or any repository failure, to the home tab, so callers get a tab
     * instead of an error.
     */
    private fun loadTab(id: String): Single<LinkType.TabBarLinkType> =
            tabBarRepository
                    .getTabBarItem(id)
                    .firstOrError()
                    .map(TabItemMapper)
                    .onErrorReturn(ErrorMapper)
}

/**
 * Ignores the throwable, so every failure maps to the same home tab.
 */
private object ErrorMapper : Function<Throwable, LinkType.TabBarLinkType> {
    override fun apply(it: Throwable) =
            TabBarItemHome.let { tabBarItem ->
                LinkType.TabBarLinkType(tabBarItem)
            }
}

/**
 * Copies the stored icon, name and url into a dynamic tab's iconUrl, title and redirectUrl.
 */
private object TabItemMapper : Function<TabBarItemStorageModel, LinkType.TabBarLinkType> {
    override fun apply(tabBarItem: TabBarItemStorageModel): LinkType.TabBarLinkType =
            TabBarItemDynamic(
                            iconUrl = tabBarItem.icon,
                            title = tabBarItem.name,
                            redirectUrl = tabBarItem.url
                    )
                    .let { tabBarItemDynamic ->
                        LinkType.TabBarLinkType(tabBarItemDynamic)
                    }
}
