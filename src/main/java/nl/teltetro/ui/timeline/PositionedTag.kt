package nl.teltetro.ui.timeline

import nl.teltetro.data.timeline.Tag

/**
 * Container for a selected category and the position from which it was selected.
 * */
data class PositionedTag(
    val tag: Tag?,
    val position: Int
)
