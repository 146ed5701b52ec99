package nl.teltetro.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * The colour a theme attribute points at, e.g. colorPrimary; 0 (transparent) when the theme does
 * not set it.
 */
@ColorInt
fun Context.colorFromAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return 0
    return if (value.resourceId != 0) androidx.core.content.ContextCompat.getColor(this, value.resourceId) else value.data
}

/**
 * This colour for the normal state, [activeColor] while pressed or activated.
 */
fun @receiver:ColorInt Int.createColorStateList(@ColorInt activeColor: Int): ColorStateList =
    ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_activated),
            intArrayOf()
        ),
        intArrayOf(activeColor, activeColor, this)
    )
