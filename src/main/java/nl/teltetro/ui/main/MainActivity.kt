package nl.teltetro.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory

import d.g.a.a
import d.g.a.d_2

import kotlinx.android.synthetic.main.activity_main.*

import nl.teltetro.app.R
import nl.teltetro.data.tabbar.TabBarItem
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.Tag
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.track.PlayerTrack
import nl.teltetro.ui.base.QTabBar
import nl.teltetro.ui.base.Resettable
import nl.teltetro.ui.base.web.QWebFragment
import nl.teltetro.ui.comments.CommentsFragment
import nl.teltetro.ui.message.MessagesFragment
import nl.teltetro.ui.myq.MyQFragment
import nl.teltetro.ui.myq.account.MyAccountFragment
import nl.teltetro.ui.myq.account.SettingsFragment
import nl.teltetro.ui.myq.favorites.FavoritesFragment
import nl.teltetro.ui.myq.h.FavoriteTracksFragment
import nl.teltetro.ui.player.PlayerFragment
import nl.teltetro.ui.player.PlaybackState
import nl.teltetro.ui.timeline.TimelineFragment
import nl.teltetro.ui.timeline.TimelineMode
import nl.teltetro.ui.timelinedetail.TimelineDetailFragment
import app.favorite.HybridDetailFragment
import app.tag.TagFragment
import app.search.SearchFragment
import trackdetail.TrackDetailFragment

import org.koin.androidx.scope.ScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : ScopeActivity(),
    a.c_2 {

    companion object IntentFactory {

        private const val DEEPLINK_EXTRA = "nl.teltetro.app.DEEPLINK"

        fun getStartIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        /**
         * The target is read back with getParcelableExtra under the same key in handleIntent.
         */
        fun intentFor(context: Context, target: Destination): Intent {
            return getStartIntent(context)
                .putExtra(DEEPLINK_EXTRA, target)
        }
    }

    private val viewModel: PlayerViewModel by viewModel()
    private val navigator = a(supportFragmentManager, R.id.contentFragment)

    /**
     * Both callbacks start disabled and are switched only by updateBackCallbacks, each time the
     * navigator reports a change.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            navigator.x(createTransactionOptions())
        }
    }

    private val homeTabCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            mainTabBar.setSelectedItem(TabBarItem.TabBarItemHome, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Back callbacks run newest-first, so backPressedCallback, added after homeTabCallback,
        // gets the press whenever it is enabled. homeTabCallback only sees it when
        // backPressedCallback is disabled, and with both disabled the default back handling runs.
        onBackPressedDispatcher.addCallback(this, homeTabCallback)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        navigator.D(this)
        navigator.E(object : a.d_2 {
            private fun updateBackCallbacks() {
                val fragment = navigator.n()
                // Disabled while there is no current fragment or while navigator.t() returns true;
                // back then falls through to homeTabCallback.
                backPressedCallback.isEnabled = fragment != null && !navigator.t()
                // A null fragment also passes `!is TimelineFragment`, so this callback is enabled
                // while no fragment is current.
                homeTabCallback.isEnabled = fragment !is TimelineFragment
            }

            override fun a(fragment: Fragment?, transactionType: a.e_2) {
                updateBackCallbacks()
            }

            override fun b(fragment: Fragment?, index: Int) {
                updateBackCallbacks()
            }
        })

        // The saved state goes to the navigator before handleIntent opens any deep-link screen
        // through it. On recreation the activity keeps its intent, so the same deep link is
        // handled again.
        navigator.s(savedInstanceState = savedInstanceState)
        navigator.l()

        setupListeners()
        handleIntent(intent)

        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        viewModel.getActiveChannelLiveData().observe(this, Observer(miniPlayer::setNowPlayingInfo))

        viewModel.getPlayerStateLiveData().observe(this, Observer<PlaybackState> { state ->
            miniPlayer.setStreamState(state)
        })

        viewModel.getMessageLiveData().observe(this, Observer(mainTabBar::refreshBadge))

        // The Listen tab is selected before navigator.h() runs.
        miniPlayer.setOnClickListener {
            mainTabBar.setSelectedItem(TabBarItem.TabBarItemListen, true)
            navigator.h()
        }

        setupCastButton()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent, or one without the extra, yields null. No branch matches, so nothing is
        // opened.
        val destination = intent?.getParcelableExtra<Destination>(DEEPLINK_EXTRA)
        when (destination) {
            is Destination.Tab -> selectTab(destination.tab)
            is Destination.Player -> {
                // The Listen tab is selected before playback is requested.
                selectTab(TabBarItem.TabBarItemListen)
                playChannel(destination.channelId, destination.autoPlayVideo)
            }
            is Destination.Timeline -> {
                // The Home tab is selected before the item's detail screen is opened.
                selectTab(TabBarItem.TabBarItemHome)
                openTimelineItem(destination.timelineItem)
            }
            is Destination.Web -> openWebPage(destination.url)
            Destination.Empty -> openMyQSettings()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as consumed, but only home acts, going through onBackPressed and
        // so through the same back callbacks.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super on the same bundle that navigator.s receives in onCreate.
        navigator.w(outState)
    }

    private fun setupCastButton() {
        val mediaRouteButton: MediaRouteButton = miniPlayer.findViewById(R.id.castButton)
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton)
    }

    /**
     * Forward moves slide in from the right and out to the left; the second pair mirrors that.
     */
    private fun createTransactionOptions(): d_2 {
        return d_2
            .a
            .a()
            .apply { p(navigator.u()) }
            .d(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            .a(true)
            .b()
    }

    private fun selectTab(target: TabBarItem) {
        mainTabBar.setSelectedItem(target, true)
    }

    private fun setupListeners() {
        miniPlayer.setTogglePlayPauseListener { viewModel.togglePlayPause() }

        mainTabBar.setOnTabBarItemSelectedListener(object :
            QTabBar.OnTabBarItemSelectedListener {

            override fun onTabSelected(index: Int, tab: TabBarItem) {
                // The fragment switches first, so handleTimelineReselect checks the newly shown
                // fragment. Its result is ignored here.
                switchFragment(index)

                handleTimelineReselect(tab)
            }

            override fun onTabReselected(index: Int, tab: TabBarItem) {
                // When the home badge case applies, reset() is skipped even if no TimelineFragment
                // is on top. Fragments that are not Resettable ignore a reselect.
                if (navigator.t()) {
                    if (!handleTimelineReselect(tab)) {
                        val fragment = navigator.n()
                        when (fragment) {
                            is Resettable -> fragment.reset()
                            else -> {

                            }
                        }
                    }
                } else {
                    navigator.h()

                    // Runs after navigator.h(), so any refresh targets whatever fragment is
                    // current afterwards.
                    handleTimelineReselect(tab)
                }
            }

        })
    }

    private fun playChannel(
        channelId: String?,
        autoPlayVideo: Boolean
    ) {
        viewModel.playChannel(channelId, autoPlayVideo)
    }

    // A home reselect while the tab bar shows a badge counts as handled, refreshing the timeline if it is on top.
    private fun handleTimelineReselect(tabBarItem: TabBarItem): Boolean {
        if (tabBarItem is TabBarItem.TabBarItemHome && mainTabBar.hasBadgeText()) {
            val newFragment = navigator.n()
            if (newFragment is TimelineFragment) {
                newFragment.refreshTimeline()
            }
            return true
        }

        return false
    }

    private fun switchFragment(index: Int) {
        // Built from the same options as createTransactionOptions, but without the slide
        // animations and without .a(true).
        val options = d_2.a.a().apply { p(navigator.u()) }.b()
        navigator.I(index, options)
    }

    /**
     * Tab count comes straight from mainTabBar, so it always matches the positions q accepts.
     */
    override fun k(): Int {
        return mainTabBar.itemCount
    }

    /**
     * Builds the fragment for a tab position. Home and Videos share TimelineFragment and differ
     * only in mode. A dynamic item without a url, or any other unlisted item, throws instead of
     * returning a fragment.
     */
    override fun q(index: Int): Fragment {
        val item = mainTabBar.getTabBarItemAt(index)
        return when {
            item == TabBarItem.TabBarItemHome -> TimelineFragment.newInstance(TimelineMode.TIMELINE)
            item == TabBarItem.TabBarItemListen -> PlayerFragment()
            item == TabBarItem.TabBarItemVideos -> TimelineFragment.newInstance(TimelineMode.VIDEOS)
            item == TabBarItem.TabBarItemMessages -> MessagesFragment()
            // Dynamic items carry their own url and title, so they are matched by type rather than
            // by equality.
            item is TabBarItem.TabBarItemDynamic -> {
                val baseUrl = item.url
                    ?: throw IllegalStateException("No url for dynamic item: $item")

                QWebFragment.newInstance(baseUrl, item.title, false, false)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Unlike showChrome, this leaves the tab bar and its divider as they are.
     */
    fun showMiniPlayerChrome() {
        miniPlayerShadow.visibility = View.VISIBLE
        miniPlayer.visibility = View.VISIBLE
    }

    fun hideMiniPlayer() {
        miniPlayerShadow.visibility = View.GONE
        miniPlayer.visibility = View.GONE
    }

    fun showChrome() {
        mainTabBarDivider.visibility = View.VISIBLE
        miniPlayer.visibility = View.VISIBLE
        miniPlayerShadow.visibility = View.VISIBLE
        mainTabBar.visibility = View.VISIBLE
    }

    fun hideChrome() {
        mainTabBarDivider.visibility = View.GONE
        miniPlayer.visibility = View.GONE
        miniPlayerShadow.visibility = View.GONE
        mainTabBar.visibility = View.GONE
    }

    fun expandMiniPlayer() {
        miniPlayer.expand()
    }

    fun collapseMiniPlayer() {
        miniPlayer.collapse()
    }

    /**
     * sharedElements is not used; the transition comes only from createTransactionOptions.
     */
    fun openTrack(
        track: PlayerTrack,
        sharedElements: List<Pair<View, String>>?
    ) {
        val fragment = TrackDetailFragment.newInstance(track)
        navigator.z(fragment, createTransactionOptions())
    }

    fun openTag(tag: Tag) {
        navigator.z(TagFragment.newInstance(tag), createTransactionOptions())
    }

    fun openTimelineItem(item: TimelineItem) {
        val fragment = when (item) {
            is HybridDetailItem -> HybridDetailFragment.newInstance(item)
            else -> TimelineDetailFragment.newInstance(item)
        }
        navigator.z(fragment, createTransactionOptions())
    }

    fun openWebPage(
        url: String,
        title: String? = ""
    ) {
        navigator.z(QWebFragment.newInstance(url, title), createTransactionOptions())
    }

    fun openComments(
        contentId: Int,
        contentTitle: String?,
        contentDate: Long?,
        commentCount: Int
    ) {
        val fragment = CommentsFragment.newInstance(contentId, contentTitle, contentDate, commentCount)
        navigator.z(fragment, createTransactionOptions())
    }

    fun openMyQHome() {
        navigator.z(MyAccountFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQProfile() {
        navigator.z(SettingsFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQSubscriptions() {
        navigator.z(FavoritesFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQPlaylists() {
        navigator.z(SearchFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQFavorites() {
        navigator.z(FavoriteTracksFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQSettings() {
        navigator.z(MyQFragment.newInstance(), createTransactionOptions())
    }
}
