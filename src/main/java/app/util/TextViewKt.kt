/*
 * TextView helpers that resize or tint the compound drawables, and that turn detected web links
 * into spans which call back into the app. The link helper builds its spans on a builder copy of
 * the text. It then sets the finished text together with LinkMovementMethod, which routes taps to
 * the spans.
 */
package app.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Set the dimensions of all of the compound drawables to the specified
 * dimension resource.
 */
fun TextView.resizeCompoundDrawables(@DimenRes dimenResId: Int) {
    val size = context.resources.getDimensionPixelSize(dimenResId)
    // Null slots, meaning sides with no drawable, are skipped. Every other drawable gets square
    // bounds of the dimension's pixel size.
    compoundDrawables.forEach { it?.setBounds(0, 0, size, size) }
}

/** Sets the color of all of the compound drawables. */
fun TextView.tintCompoundDrawables(@ColorRes colorResId: Int) {
    val color = ContextCompat.getColor(context, colorResId)
    val drawables = compoundDrawables.map { drawable ->
        drawable?.let {
            val wrapped: Drawable = DrawableCompat.wrap(it)
            DrawableCompat.setTint(wrapped, color)
            wrapped
        }
    }
    // The tint lives on the wrapped drawables, so they must be set back on the view. Index order
    // is left, top, right, bottom, matching compoundDrawables.
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
}

fun TextView.setTextWithClickableUrls(text: String, onUrlClick: (url: String) -> Unit) {
    val spannable = SpannableString(text)
    Linkify.addLinks(spannable, Linkify.WEB_URLS)
    // A transparent highlight means tapping a link shows no selection color.
    highlightColor = Color.TRANSPARENT
    val strBuilder = SpannableStringBuilder()
    strBuilder.append(spannable)
    val urls = strBuilder.getSpans(0, strBuilder.length, URLSpan::class.java)
    // Each URLSpan is replaced by a ClickableSpan over the same range. A tap then calls onUrlClick
    // with the link's URL instead of the URLSpan's default action.
    for (url in urls) {
        strBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    view.invalidate()
                    onUrlClick(url.url)
                }
            },
            strBuilder.getSpanStart(url),
            strBuilder.getSpanEnd(url),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strBuilder.removeSpan(url)
    }
    this.text = SpannedString(strBuilder)
    // Without this movement method, taps never reach the ClickableSpans.
    movementMethod = LinkMovementMethod.getInstance()
}
