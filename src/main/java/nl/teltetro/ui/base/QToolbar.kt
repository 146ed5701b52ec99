/*
 * Custom toolbar that inflates its own layout with back, like and share buttons and a title, and
 * reports taps as events through the single onClickListener callback. Theme attributes read at
 * construction decide whether share and like are shown and whether window insets are consumed.
 * When fitsSystemWindows is set, an insets listener pads the top by the system inset, and it is
 * re-run each time the view is attached.
 */
package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import nl.teltetro.app.R

class QToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Maps a view id to its looked-up child, so repeated findCachedView calls skip findViewById.
     */
    private val viewCache = HashMap<Int, View>()

    var onClickListener: ((ActionEvent) -> Unit)? = null

    /**
     * Mirrors the value onto the like button's activated state, which drives its drawable.
     */
    var liked = false
        set(value) {
            field = value
            findCachedView<ImageButton>(R.id.likeButton).isSelected
            findCachedView<ImageButton>(R.id.likeButton).isActivated = value
        }

    var title: String = ""
        set(value) {
            field = value
            findCachedView<TextView>(R.id.toolbarTitle).text = value
        }

    private var consumeInsets = true

    init {
        setBackgroundResource(R.color.qToolbarBackgroundColor)
        LayoutInflater.from(context).inflate(R.layout.q_toolbar, this, true)

        findCachedView<ImageButton>(R.id.ivBack).setOnClickListener {
            onClickListener?.invoke(RefreshEvent)
        }

        findCachedView<ImageButton>(R.id.likeButton).setOnClickListener {
            // Toggles before notifying so the event carries the new state: false becomes true and
            // LikeClickEvent(true) is sent.
            liked = !liked
            onClickListener?.invoke(LikeClickEvent(liked))
        }

        findCachedView<ImageButton>(R.id.shareButton).setOnClickListener {
            onClickListener?.invoke(ShareEvent)
        }

        // The superclass constructor has already read fitsSystemWindows from attrs, so the check
        // works here. Without it, no top padding is ever applied.
        if (fitsSystemWindows) {
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets -> handleWindowInsets(insets) }
        }

        // Each flag defaults to true, so the buttons show and insets are consumed unless a styled
        // attribute turns them off.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.QToolbar, defStyleAttr, 0)
        val showShare = ta.getBoolean(2, true)
        findCachedView<ImageButton>(R.id.shareButton).visibility = if (showShare) VISIBLE else GONE

        val showLike = ta.getBoolean(1, true)
        findCachedView<ImageButton>(R.id.likeButton).visibility = if (showLike) VISIBLE else GONE

        consumeInsets = ta.getBoolean(0, true)
        ta.recycle()
    }

    private fun handleWindowInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        // Only the top padding changes. A 63px top inset gives 63px of top padding, while the
        // left, right and bottom padding keep their values. Consuming stops the same inset from
        // reaching other views.
        setPadding(paddingLeft, insets.systemWindowInsetTop, paddingRight, paddingBottom)
        return if (consumeInsets) insets.consumeSystemWindowInsets() else insets
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewCompat.requestApplyInsets(this) // triggers inset listener
    }


    fun setBackgroundAlpha(alpha: Float) {
        // mutate gives this view its own drawable state, so the alpha does not leak to other views
        // sharing the resource. An alpha of 0.5 maps to 127.
        val background = background.mutate()
        background.alpha = (alpha * 255).toInt()
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException only where the result is
     * used as that type. Entries are never cleared.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int) = viewCache.getOrPut(id, { findViewById<View>(id) }) as T
}
