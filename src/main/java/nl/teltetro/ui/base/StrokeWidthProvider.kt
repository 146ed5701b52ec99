/*
 * Computes a stroke width of 3dp in whole pixels for the progress view.
 */
package nl.teltetro.ui.base

internal class StrokeWidthProvider(private val view: CircularProgressView): kotlin.jvm.functions.Function0<kotlin.Float> {
    override fun invoke(): Float {
        val context = this.view.getContext()
        val density = context.resources.displayMetrics.density
        // At density 2.625, 3 × 2.625 = 7.875 rounds to 8, returned as 8.0.
        return Math.round(3.0F * density).toFloat()
    }
}
