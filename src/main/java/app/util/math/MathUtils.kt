package app.util.math

object MathUtils {

    /**
     * Maps value from the range [start, 1] onto [0, 1], clamped: lerp(0.875f, 1f) is 1 and
     * lerp(0.875f, 0.875f) or anything below is 0.
     */
    fun lerp(start: Float, value: Float): Float {
        if (start >= 1f) return if (value >= 1f) 1f else 0f
        return ((value - start) / (1f - start)).coerceIn(0f, 1f)
    }
}
