/*
 * Exposes observable PlaybackState through a BehaviorSubject, plus a setter that feeds it.
 */
package nl.teltetro.stream

import io.reactivex.subjects.BehaviorSubject
import nl.teltetro.ui.player.PlaybackState

interface PlayerStateHolder {
    val stateSubject: BehaviorSubject<PlaybackState>
    fun setPlayerState(state: PlaybackState)
}
