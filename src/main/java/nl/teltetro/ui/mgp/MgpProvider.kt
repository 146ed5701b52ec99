/*
 * Keeps a single repository subscription for one station's frames and re-emits them through a
 * BehaviorSubject shared with the presenter, which hands the latest frame to each new subscriber.
 * It also holds an in-memory map from mgp id to the song voted for, which survives dispose.
 */
package nl.teltetro.ui.mgp

import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import nl.teltetro.data.mgp.MgpRepository
import nl.teltetro.data.websocket.MgpResponseFrame
import org.koin.core.component.KoinComponent
import timber.log.Timber

class MgpProvider(
    private val mgpRepository: MgpRepository
) : KoinComponent {

    private var mgpDisposable = Disposables.disposed()
    private val frameSubject = BehaviorSubject.create<MgpResponseFrame>()
    private val idMap = mutableMapOf<Long, Long>()

    val frames: BehaviorSubject<MgpResponseFrame>
        get() {
            return frameSubject
        }

    private fun subscribe(stationId: String) {

        // Only one station's frames feed the subject at a time.
        mgpDisposable.dispose()

        mgpDisposable = mgpRepository.observeMgpFrames(stationId)
            .subscribe({ frameSubject.onNext(it) }, {
                Timber.e(it, "MgpLog Error, disabling...")
                // onError terminates the subject, so every later subscriber receives this error
                // instead of frames.
                frameSubject.onError(it)
            })
    }

    fun observeChannel(channelId: String) {
        subscribe(channelId)
    }

    fun getMappedId(id: Long): Long? {
        return idMap[id]
    }

    fun containsId(id: Long?): Boolean {
        return id != null && idMap.containsKey(id)
    }

    /**
     * A second vote in the same mgp overwrites the first.
     */
    fun putId(key: Long, value: Long) {
        idMap[key] = value
    }

    /**
     * Only the repository subscription stops; the subject and the vote map are kept.
     */
    fun dispose() {
        mgpDisposable.dispose()
    }

}
