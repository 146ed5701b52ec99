/*
 * Holds the current playback item and pushes each new one through a relay that does not replay, so
 * a late subscriber must read item to get the current value.
 */
package app.chat.state

import app.di.IdleState
import app.di.PlaybackItem
import app.di.PlaybackState
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

open class ItemState<T : PlaybackItem>(initialItem: T) {

    var item: T = initialItem
        private set

    private val relay = PublishRelay.create<T>()

    private fun emit(item: T) = relay.accept(item)

    fun checkState(item: T): PlaybackState =
        if (this.item.mediaId == item.mediaId) this.item.state else IdleState

    fun observe(): Observable<T> = relay

    open fun setItem(item: T) {
        this.item = item
        emit(item)
    }

    /**
     * Stops the item and re-emits the same item so that observers refresh; an idle item is left
     * alone.
     */
    fun retry() {
        if (item.state !is IdleState) {
            this.item.stop()
            setItem(item)
        }
    }
}
