/*
 * UI event asking for playback of a station. Equality and hash depend only on stationId, so two
 * events for the same station are equal.
 */
package nl.teltetro.ui.base

class PlayAudio(val stationId: String) : UiEvent() {
    override fun equals(other: Any?): Boolean {
        return this === other || other is PlayAudio && stationId == other.stationId
    }

    override fun hashCode(): Int {
        return stationId.hashCode()
    }

    override fun toString(): String {
        return "PlayAudio(stationId=$stationId)"
    }
}
