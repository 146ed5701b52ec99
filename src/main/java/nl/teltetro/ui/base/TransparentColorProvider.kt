/*
 * Resolves the qTransparent color resource against the progress view's context on each invocation.
 */
package nl.teltetro.ui.base

import androidx.core.content.ContextCompat
import nl.teltetro.app.R

internal class TransparentColorProvider(private val view: CircularProgressView) : kotlin.jvm.functions.Function0<kotlin.Int> {
    override fun invoke(): Int = ContextCompat.getColor(view.context, R.color.qTransparent)
}
