/*
 * Holds everything needed to show one MGP for a station; tracks default to empty, and winner, vote
 * and styling default to null.
 */
package nl.teltetro.data.mgp

import nl.teltetro.data.timeline.Images

data class MgpData(
    val mgpId: Long,
    val viewState: MgpViewState,
    val stationId: String,

    val tracks: List<Song> = emptyList(),
    val winner: Song? = null,
    val userVote: Long? = null,

    val buttonColor: Int? = null,

    val messages: Messages? = null,
    val images: Images? = null
)
