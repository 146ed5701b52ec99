/*
 * Base fragment that moves the host MainActivity's mini player into the state a subclass declares,
 * then sets the window status bar colour and the tab bar's look once its view exists. onCreate
 * runs before onViewCreated, so the mini player is changed before the status bar and tab bar. The
 * mini player and tab bar calls go through safe casts, so they do nothing when the host is not a
 * MainActivity. Subclasses must supply miniPlayerState and may override translucent,
 * showMiniPlayer and both colours.
 */
package nl.teltetro.ui.base

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import nl.teltetro.app.R
import nl.teltetro.ui.main.MainActivity

abstract class BaseMiniPlayerFragment : Fragment() {

    private fun hideMiniPlayer() {
        (activity as? MainActivity)?.hideMiniPlayer()
    }

    /**
     * Lazy because requireContext throws before the fragment is attached; the first read happens
     * in onViewCreated, when a context exists.
     */
    open val defaultStatusBarColor: Int by lazy {
        ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
    }

    open val translucentStatusBarColor: Int by lazy {
        ContextCompat.getColor(requireContext(), R.color.qBlackTransparent)
    }

    open val translucent: Boolean
        get() = false

    /**
     * Each SHOW_* case first calls resetMiniPlayer so the mini player chrome is visible before it
     * is collapsed or expanded; HIDDEN skips that step and UNCHANGED calls nothing at all.
     */
    private fun applyMiniPlayerState(miniPlayerState: MiniPlayerState) {
        when (miniPlayerState) {
            MiniPlayerState.SHOW_UNCHANGED -> resetMiniPlayer()
            MiniPlayerState.SHOW_COLLAPSED -> {
                resetMiniPlayer()
                collapseMiniPlayer()
            }
            MiniPlayerState.SHOW_EXPANDED -> {
                resetMiniPlayer()
                expandMiniPlayer()
            }
            MiniPlayerState.HIDDEN -> {
                hideMiniPlayer()
            }
            MiniPlayerState.UNCHANGED -> {
                //do nothing
            }
        }
    }

    /**
     * The state of the miniplayer when you show this screen.
     * SHOW_UNCHANGED: Show the mini player without collapsing or expanding it.
     * SHOW_COLLAPSED: Show the mini player collapsed.
     * SHOW_EXPANDED: Show the mini player expanded.
     * HIDDEN: Hide the mini player
     * UNCHANGED: Leave the mini player as it is.
     */
    abstract val miniPlayerState: MiniPlayerState

    /**
     * Only updateTabBar reads this; it changes the tab bar's elevation and divider, not the mini
     * player itself.
     */
    open val showMiniPlayer = true

    private fun setStatusBarColor(color: Int) {
        activity?.window?.statusBarColor = color
    }

    private fun updateStatusBarColor(translucent: Boolean) {
        setStatusBarColor(if (translucent) translucentStatusBarColor else defaultStatusBarColor)
    }

    /**
     * With the mini player shown, the tab bar gets bottombar_elevation and the divider is hidden;
     * otherwise the bar is flat (elevation 0) and the divider is shown instead.
     */
    private fun updateTabBar() {
        val activity = activity as? MainActivity
        activity?.let { mainActivity ->
            if (showMiniPlayer) {
                ViewCompat.setElevation(
                    mainActivity.findViewById(R.id.mainTabBar),
                    resources.getDimension(
                        R.dimen.bottombar_elevation
                    )
                )

                mainActivity.findViewById<View>(R.id.mainTabBarDivider).visibility = View.GONE
            } else {
                ViewCompat.setElevation(mainActivity.findViewById(R.id.mainTabBar), 0f)
                mainActivity.findViewById<View>(R.id.mainTabBarDivider).visibility = View.VISIBLE
            }
        }
    }

    private fun resetMiniPlayer() {
        activity?.let {
            (it as? MainActivity)?.showMiniPlayerChrome()
        }
    }

    fun collapseMiniPlayer() {
        activity?.let {
            (it as? MainActivity)?.collapseMiniPlayer()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateStatusBarColor(translucent)
        updateTabBar()
    }

    fun expandMiniPlayer() {
        activity?.let {
            (it as? MainActivity)?.expandMiniPlayer()
        }
    }

    /**
     * The abstract miniPlayerState is read here, before any view exists, so an override must
     * already be able to answer during onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyMiniPlayerState(miniPlayerState)
    }

    /**
     * Lifts the fragment's view by 1 on the Z axis for slide_in_right or slide_out_right so it
     * draws above the other fragment while sliding; any other animation resets it to 0. The view
     * can be null at this point, and then nothing is set.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val translationZ =
            if (nextAnim == R.anim.slide_in_right || nextAnim == R.anim.slide_out_right) 1f else 0f
        view?.let { ViewCompat.setTranslationZ(it, translationZ) }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    enum class MiniPlayerState {
        SHOW_UNCHANGED,
        SHOW_COLLAPSED,
        SHOW_EXPANDED,
        HIDDEN,
        UNCHANGED
    }
}
