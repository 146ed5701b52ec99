/*
 * Builds a single-color ColorStateList from qRed using the rating view's context, so every state
 * gets the same tint.
 */
package nl.teltetro.ui.base

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import nl.teltetro.app.R

internal class RedTintProvider(private val view: RatingView): kotlin.jvm.functions.Function0<android.content.res.ColorStateList> {
    override fun invoke(): ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.qRed))
}
