/*
 * Hosts the app's tabbed navigation. A FragNavController keeps one fragment stack per tab in
 * mainTabBar, builds each tab's first fragment through getRootFragment, and pushes detail screens
 * onto the current stack through the public open methods. Tab bar selections switch or reset
 * stacks. Back presses go through two dispatcher callbacks whose enabled flags are recomputed
 * after each navigator transaction. Deep links arrive as a Destination extra on the launch intent,
 * and a PlayerViewModel drives the mini player and the tab bar badge through LiveData observers.
 * The navigator must be initialized in onCreate before anything is pushed, and its state travels
 * in the activity's saved bundle.
 */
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

import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavTransactionOptions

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
import app.search.SearchTimelineFragment
import trackdetail.TrackDetailFragment

import org.koin.androidx.scope.ScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : ScopeActivity(),
    FragNavController.RootFragmentListener {

    /**
     * Builds launch intents. Only createIntent attaches a Destination; the other two carry no
     * extra, so handleIntent takes its null branch and only the tab roots appear.
     */
    companion object IntentFactory {

        /**
         * Key under which createIntent stores the Parcelable Destination that handleIntent reads
         * back.
         */
        private const val DEEPLINK_EXTRA = "nl.teltetro.app.DEEPLINK"

        fun getStartIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        fun createIntent(context: Context, target: Destination): Intent {
            return getStartIntent(context)
                .putExtra(DEEPLINK_EXTRA, target)
        }

        fun createDefaultIntent(context: Context): Intent = getStartIntent(context)
    }

    private val viewModel: PlayerViewModel by viewModel()
    /**
     * Created at construction with the activity's fragment manager and the R.id.contentFragment
     * container; it is not usable until initialize runs in onCreate.
     */
    private val navigator = FragNavController(supportFragmentManager, R.id.contentFragment)

    /**
     * Pops one screen off the current tab's stack with the slide animations. It starts disabled
     * and updateBackCallbacks turns it on only when the stack is deeper than its root.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            navigator.popFragment(createTransactionOptions())
        }
    }

    /**
     * Sends back to the Home tab instead of leaving. Example: at the Videos root the current
     * fragment is a TimelineFragment but the tab is not Home, so this is enabled and back selects
     * Home. At the Home root both callbacks are off and back falls to the default handling.
     */
    private val homeTabCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            mainTabBar.setSelectedItem(TabBarItem.TabBarItemHome, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The dispatcher tries enabled callbacks newest first, so backPressedCallback, added after
        // this one, wins when both are enabled; popping within a tab comes before jumping to Home.
        onBackPressedDispatcher.addCallback(this, homeTabCallback)
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        navigator.rootFragmentListener = this
        navigator.transactionListener = object : FragNavController.TransactionListener {
            private fun updateBackCallbacks() {
                val fragment = navigator.currentFrag
                // Disabled while there is no current fragment or while navigator.isRootFragment is true;
                // back then falls through to homeTabCallback.
                backPressedCallback.isEnabled = fragment != null && !navigator.isRootFragment
                // Home and Videos both use TimelineFragment, so the fragment type alone can't tell
                // them apart; the tab at currentStackIndex is checked as well.
                homeTabCallback.isEnabled = fragment !is TimelineFragment ||
                    mainTabBar.getTabBarItemAt(navigator.currentStackIndex) != TabBarItem.TabBarItemHome
            }

            // Both transaction kinds end in the same recompute, so the flags follow every push,
            // pop, clear and tab switch.
            override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNavController.TransactionType) {
                updateBackCallbacks()
            }

            override fun onTabTransaction(fragment: Fragment?, index: Int) {
                updateBackCallbacks()
            }
        }

        // The saved state goes to the navigator before handleIntent opens any deep-link screen
        // through it. On recreation the activity keeps its intent, so the deep link is only
        // handled on a fresh start.
        navigator.initialize(savedInstanceState = savedInstanceState)
        // Runs the transactions queued by initialize right away, so a root fragment is in place
        // before handleIntent pushes on top of it.
        navigator.executePendingTransactions()

        setupListeners()
        if (savedInstanceState == null) {
            handleIntent(intent)
        }

        // Lets content lay out behind the status bar area while keeping the reported insets
        // stable.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        viewModel.activeChannel.observe(this, Observer(miniPlayer::setNowPlayingInfo))

        viewModel.uiState.observe(this, Observer<PlaybackState> { state ->
            miniPlayer.streamState = state
        })

        // The badge set here is what handleTimelineReselect later checks through hasBadgeText.
        viewModel.message.observe(this, Observer(mainTabBar::refreshBadge))

        // The Listen tab is selected before navigator.clearStack() runs.
        miniPlayer.setOnClickListener {
            mainTabBar.setSelectedItem(TabBarItem.TabBarItemListen, true)
            navigator.clearStack()
        }

        setupCastButton()
    }

    /**
     * A deep link sent to this running instance is handled at once, without the savedInstanceState
     * check that onCreate applies.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent and a missing extra both give null, which the when ignores.
        val destination = intent?.getParcelableExtra<Destination>(DEEPLINK_EXTRA)
        when (destination) {
            is Destination.Tab -> selectTab(destination.tab)
            is Destination.Player -> {
                selectTab(TabBarItem.TabBarItemListen)
                playChannel(destination.channelId, destination.autoPlayVideo)
            }
            is Destination.Timeline -> {
                // The tab is chosen before the push because pushFragment adds to whichever stack
                // is current.
                selectTab(TabBarItem.TabBarItemHome)
                openTimelineItem(destination.timelineItem)
            }
            is Destination.Web -> openWebPage(destination.url)
            // Empty pushes the MyQ home screen onto whatever tab is current, without selecting
            // one.
            Destination.Empty -> openMyQHome()
            null -> {}
        }
    }

    /**
     * Every item is reported as consumed. The toolbar home arrow goes through onBackPressed, so it
     * follows the same callback order as the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super on the same bundle that navigator.initialize receives in onCreate.
        navigator.onSaveInstanceState(outState)
    }

    private fun setupCastButton() {
        val mediaRouteButton: MediaRouteButton = miniPlayer.findViewById(R.id.castButton)
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton)
    }

    /**
     * Animations are given as enter, exit, pop enter, pop exit. With allowStateLoss the commit
     * goes ahead after onSaveInstanceState instead of throwing, but that change may not survive
     * recreation.
     */
    private fun createTransactionOptions(): FragNavTransactionOptions {
        return FragNavTransactionOptions
            .newBuilder()
            .customAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            .allowStateLoss(true)
            .build()
    }

    private fun selectTab(target: TabBarItem) {
        mainTabBar.setSelectedItem(target, true)
    }

    private fun setupListeners() {
        miniPlayer.togglePlayPauseListener = { viewModel.togglePlayPause() }

        mainTabBar.setOnTabBarItemSelectedListener(object :
            QTabBar.OnTabBarItemSelectedListener {

            override fun onTabSelected(index: Int, tab: TabBarItem) {
                // The Boolean from handleTimelineReselect is ignored here. After the switch it
                // refreshes only a TimelineFragment on top of the newly shown stack, and only
                // while the badge shows.
                switchFragment(index)

                handleTimelineReselect(tab)
            }

            override fun onTabReselected(index: Int, tab: TabBarItem) {
                // At the root, a Home reselect with a badge refreshes the timeline. Otherwise a
                // Resettable fragment resets itself and any other fragment is left as is.
                if (navigator.isRootFragment) {
                    if (!handleTimelineReselect(tab)) {
                        val fragment = navigator.currentFrag
                        when (fragment) {
                            is Resettable -> fragment.reset()
                            else -> {

                            }
                        }
                    }
                } else {
                    // Below the root, reselecting first drops the tab back to its root fragment.
                    navigator.clearStack()

                    // Runs after navigator.clearStack(), so any refresh targets whatever fragment is
                    // current afterwards.
                    handleTimelineReselect(tab)
                }
            }

        })
    }

    private fun playChannel(
        channelId: String,
        autoPlayVideo: Boolean
    ) {
        viewModel.playChannel(channelId, autoPlayVideo)
    }

    // A home reselect while the tab bar shows a badge counts as handled, refreshing the timeline if it is on top.
    private fun handleTimelineReselect(tabBarItem: TabBarItem): Boolean {
        if (tabBarItem is TabBarItem.TabBarItemHome && mainTabBar.hasBadgeText()) {
            val newFragment = navigator.currentFrag
            if (newFragment is TimelineFragment) {
                newFragment.refreshTimeline()
            }
            return true
        }

        return false
    }

    private fun switchFragment(index: Int) {
        // Built from the same options as createTransactionOptions, but without the slide
        // animations and without .allowStateLoss(true).
        val options = FragNavTransactionOptions.newBuilder().build()
        navigator.switchTab(index, options)
    }

    /**
     * Tab count comes straight from mainTabBar, so it always matches the positions getRootFragment accepts.
     */
    override val numberOfRootFragments: Int
        get() = mainTabBar.itemCount

    /**
     * Called by the navigator when a tab index needs its first fragment; the index is mapped
     * through mainTabBar. A dynamic item without redirectUrl fails with IllegalStateException, and
     * a null title becomes an empty string. Any item not listed throws
     * NoWhenBranchMatchedException.
     */
    override fun getRootFragment(index: Int): Fragment {
        val item = mainTabBar.getTabBarItemAt(index)
        return when {
            item == TabBarItem.TabBarItemHome -> TimelineFragment.newInstance(TimelineMode.TIMELINE)
            item == TabBarItem.TabBarItemListen -> PlayerFragment()
            item == TabBarItem.TabBarItemVideos -> TimelineFragment.newInstance(TimelineMode.VIDEOS)
            item == TabBarItem.TabBarItemMessages -> MessagesFragment()
            item is TabBarItem.TabBarItemDynamic -> {
                val baseUrl = item.redirectUrl
                    ?: throw IllegalStateException("No url for dynamic item: $item")

                QWebFragment.newInstance(baseUrl, item.title ?: "", false, false)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Shows only the mini player and its shadow. Unlike showChrome, it leaves the tab bar and
     * divider as they are.
     */
    fun showMiniPlayerChrome() {
        miniPlayerShadow.visibility = View.VISIBLE
        miniPlayer.visibility = View.VISIBLE
    }

    fun hideMiniPlayer() {
        miniPlayerShadow.visibility = View.GONE
        miniPlayer.visibility = View.GONE
    }

    /**
     * Mirror of hideChrome; both toggle the same four views.
     */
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
     * Pushes a track detail screen onto the current tab's stack with the slide animations.
     */
    fun openTrack(
        track: PlayerTrack,
        sharedElements: List<Pair<View, String>>?
    ) {
        val fragment = TrackDetailFragment.newInstance(track)
        navigator.pushFragment(fragment, createTransactionOptions())
    }

    fun openTag(tag: Tag) {
        navigator.pushFragment(TagFragment.newInstance(tag), createTransactionOptions())
    }

    /**
     * A HybridDetailItem gets its own screen; every other TimelineItem goes to
     * TimelineDetailFragment.
     */
    fun openTimelineItem(item: TimelineItem) {
        val fragment = when (item) {
            is HybridDetailItem -> HybridDetailFragment.newInstance(item)
            else -> TimelineDetailFragment.newInstance(item)
        }
        navigator.pushFragment(fragment, createTransactionOptions())
    }

    /**
     * A null title becomes an empty string before reaching QWebFragment. openUrl calls this with
     * the default title.
     */
    fun openWebPage(
        url: String,
        title: String? = ""
    ) {
        navigator.pushFragment(QWebFragment.newInstance(url, title ?: ""), createTransactionOptions())
    }

    fun openUrl(url: String) = openWebPage(url)

    fun openComments(
        contentId: Int,
        contentTitle: String?,
        contentDate: Long?,
        commentCount: Int
    ) {
        val fragment = CommentsFragment.newInstance(contentId, contentTitle, contentDate, commentCount)
        navigator.pushFragment(fragment, createTransactionOptions())
    }

    /**
     * Each MyQ opener pushes a new instance onto the current stack, so repeated calls stack
     * duplicate screens that back pops one at a time.
     */
    fun openMyQHome() {
        navigator.pushFragment(MyQFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQProfile() {
        navigator.pushFragment(MyAccountFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQSubscriptions() {
        navigator.pushFragment(FavoritesFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQPlaylists() {
        navigator.pushFragment(SearchTimelineFragment.newInstance(), createTransactionOptions())
    }

    fun openMyQFavorites() {
        navigator.pushFragment(FavoriteTracksFragment.createFragment(), createTransactionOptions())
    }

    fun openMyQSettings() {
        navigator.pushFragment(SettingsFragment.newInstance(), createTransactionOptions())
    }
}
