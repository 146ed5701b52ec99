package nl.teltetro.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that allows changing the text by fading out, setting the text and fading it back in.
 */
class FadeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var animator: android.view.ViewPropertyAnimator? = null

    fun setTextWithFade(text: String) {
        // Equal text returns early, so repeated identical updates don't flicker.
        if (text == getText().toString()) return
        // A cancelled fade never runs its end action, so only the newest text gets set.
        animator?.cancel()
        animator = animate().alpha(0f).setDuration(100).withEndAction {
            setText(text)
            animator = animate().setDuration(100).alpha(1f)
        }
    }

    /**
     * Reports focus regardless of real focus; TextView marquee scrolling runs only for focused or
     * selected views.
     */
    override fun isFocused(): Boolean = true
}
