/*
 * Produces a ColorStateList of the unselected-rating color, resolved from the horizontal rating
 * view's context, that applies one color to every state.
 */
package nl.teltetro.ui.base

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import nl.teltetro.app.R

internal class UnselectedRatingColorProvider(private val view: HorizontalRatingView): kotlin.jvm.functions.Function0<android.content.res.ColorStateList> {
    override fun invoke(): ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.qUnselectedRatingColor))
}
