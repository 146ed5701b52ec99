/*
 * Rescales percent from [lowerBound, 1] to [0, 1]; with bound 0.2, a value of 0.6 gives 0.5.
 */
package app.ui

object FractionCalculator {
    fun normalize(lowerBound: Number, percent: Number): Float {
        if (percent.toFloat() <= lowerBound.toFloat()) {
            return 0f
        }

        return (percent.toFloat() - lowerBound.toFloat()) * (1.0F / (1.0F - lowerBound.toFloat()))
    }
}
