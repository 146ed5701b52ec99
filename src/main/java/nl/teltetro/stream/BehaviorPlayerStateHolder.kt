/*
 * Keeps the latest PlaybackState in a BehaviorSubject, so each new subscriber first receives the
 * last state set.
 */
package nl.teltetro.stream

import io.reactivex.subjects.BehaviorSubject
import nl.teltetro.ui.player.PlaybackState

class BehaviorPlayerStateHolder : PlayerStateHolder {
    override val stateSubject = BehaviorSubject.create<PlaybackState>()

    override fun setPlayerState(state: PlaybackState) {
        stateSubject.onNext(state)
    }
}
