/*
 * Converts dp to whole pixels with the system density; 10 dp at density 2.5 gives 25.
 */
package app.ui

import android.content.res.Resources

object DensityUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        return Math.round(dp * metrics.density)
    }
}
