/*
 * An integer-backed rating whose toString gives the number, such as "-1", and whose fromValue
 * turns 1 and -1 into thumbs up and thumbs down and any other integer into NONE.
 */
package nl.teltetro.data.rating

enum class Rating(val value: Int) {
    THUMBS_UP(value = 1),
    THUMBS_DOWN(value = -1),
    NONE(value = 0);

    override fun toString(): String {
        return value.toString()
    }

    companion object {
        fun fromValue(value: Int): Rating =
            when (value) {
                THUMBS_UP.value -> THUMBS_UP
                THUMBS_DOWN.value -> THUMBS_DOWN
                else -> NONE
            }
    }
}
